// Stand-in for AndroidPicker: hour, minute (and second) wheels with labels, reporting the time they stop on.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.contract.OnTimeSelectedListener;
import com.github.gzuliyujiang.wheelpicker.contract.TimeFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;

import java.util.Locale;

public class TimeWheelLayout extends LinearLayout {

    private final NumberWheelView mHourWheelView;
    private final NumberWheelView mMinuteWheelView;
    private final NumberWheelView mSecondWheelView;
    private final TextView mHourLabelView;
    private final TextView mMinuteLabelView;
    private final TextView mSecondLabelView;
    private TimeFormatter mFormatter = new TimeFormatter() {
        @Override
        public String formatHour(int hour) {
            return String.format(Locale.getDefault(), "%02d", hour);
        }

        @Override
        public String formatMinute(int minute) {
            return String.format(Locale.getDefault(), "%02d", minute);
        }

        @Override
        public String formatSecond(int second) {
            return String.format(Locale.getDefault(), "%02d", second);
        }
    };
    private int mHourStep = 1;
    private int mMinuteStep = 1;
    private int mSecondStep = 1;
    private OnTimeSelectedListener mListener;

    public TimeWheelLayout(Context context) {
        this(context, null);
    }

    public TimeWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mHourWheelView = new NumberWheelView(context);
        mMinuteWheelView = new NumberWheelView(context);
        mSecondWheelView = new NumberWheelView(context);
        mHourLabelView = new TextView(context);
        mMinuteLabelView = new TextView(context);
        mSecondLabelView = new TextView(context);
        mHourLabelView.setText("时");
        mMinuteLabelView.setText("分");
        mSecondLabelView.setText("秒");
        addView(mHourWheelView);
        addView(mHourLabelView);
        addView(mMinuteWheelView);
        addView(mMinuteLabelView);
        addView(mSecondWheelView);
        addView(mSecondLabelView);
        setTimeMode(0);
        fillWheels();
        NumberWheelView.OnValueChangeListener changed = (picker, oldValue, newValue) -> {
            if (mListener != null) {
                mListener.onTimeSelected(mHourWheelView.getCurrentNumber(), mMinuteWheelView.getCurrentNumber(),
                        mSecondWheelView.getVisibility() == VISIBLE ? mSecondWheelView.getCurrentNumber() : 0);
            }
        };
        mHourWheelView.setOnValueChangedListener(changed);
        mMinuteWheelView.setOnValueChangedListener(changed);
        mSecondWheelView.setOnValueChangedListener(changed);
    }

    /** 0: 24-hour hours and minutes; any other mode adds the seconds wheel. */
    public void setTimeMode(int mode) {
        // AndroidPicker's TimeWheelLayout also has 12-hour modes with a morning/afternoon wheel.
        // This stub keeps the hours from 0 to 23 in every mode and shows the seconds wheel for any
        // mode other than 0.
        int visibility = mode == 0 ? GONE : VISIBLE;
        mSecondWheelView.setVisibility(visibility);
        mSecondLabelView.setVisibility(visibility);
    }

    public void setTimeFormatter(TimeFormatter formatter) {
        mFormatter = formatter;
        fillWheels();
    }

    public void setTimeStep(int hourStep, int minuteStep, int secondStep) {
        mHourStep = hourStep;
        mMinuteStep = minuteStep;
        mSecondStep = secondStep;
        fillWheels();
    }

    private void fillWheels() {
        int hour = mHourWheelView.getCurrentNumber();
        int minute = mMinuteWheelView.getCurrentNumber();
        int second = mSecondWheelView.getCurrentNumber();
        mHourWheelView.setRange(0, 23, mHourStep, number -> mFormatter.formatHour(number));
        mMinuteWheelView.setRange(0, 59, mMinuteStep, number -> mFormatter.formatMinute(number));
        mSecondWheelView.setRange(0, 59, mSecondStep, number -> mFormatter.formatSecond(number));
        mHourWheelView.setCurrentNumber(hour);
        mMinuteWheelView.setCurrentNumber(minute);
        mSecondWheelView.setCurrentNumber(second);
    }

    /** Shows this time (each wheel on its nearest step not above it). */
    public void setDefaultValue(TimeEntity time) {
        if (time == null) {
            return;
        }
        mHourWheelView.setCurrentNumber(time.getHour());
        mMinuteWheelView.setCurrentNumber(time.getMinute());
        mSecondWheelView.setCurrentNumber(time.getSecond());
    }

    /** Whether minutes go back to their first step when the hour changes; the 24-hour wheels keep them. */
    public void setResetWhenLinkage(boolean reset) {
    }

    public void setTextColor(int color) {
        mHourLabelView.setTextColor(color);
        mMinuteLabelView.setTextColor(color);
        mSecondLabelView.setTextColor(color);
        mHourWheelView.setTextColor(color);
        mMinuteWheelView.setTextColor(color);
        mSecondWheelView.setTextColor(color);
    }

    /** The platform wheel draws every row in one colour, so the selected colour is used for the wheels. */
    public void setSelectedTextColor(int color) {
        mHourWheelView.setTextColor(color);
        mMinuteWheelView.setTextColor(color);
        mSecondWheelView.setTextColor(color);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        mListener = listener;
    }

    public NumberWheelView getHourWheelView() {
        return mHourWheelView;
    }

    public NumberWheelView getMinuteWheelView() {
        return mMinuteWheelView;
    }

    public TextView getHourLabelView() {
        return mHourLabelView;
    }
}
