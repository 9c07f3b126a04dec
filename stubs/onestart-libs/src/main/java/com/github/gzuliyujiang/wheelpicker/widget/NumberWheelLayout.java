// Stand-in for AndroidPicker: a number wheel with a label; its range comes from the wheel_* attributes or setRange.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.R;
import com.github.gzuliyujiang.wheelpicker.contract.OnNumberSelectedListener;

public class NumberWheelLayout extends LinearLayout {

    private final NumberWheelView mWheelView;
    private final TextView mLabelView;
    private OnNumberSelectedListener mListener;

    public NumberWheelLayout(Context context) {
        this(context, null);
    }

    public NumberWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mWheelView = new NumberWheelView(context);
        mLabelView = new TextView(context);
        addView(mWheelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mLabelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NumberWheelLayout);
        int min = array.getInt(R.styleable.NumberWheelLayout_wheel_minNumber, 0);
        int max = array.getInt(R.styleable.NumberWheelLayout_wheel_maxNumber, 10);
        int step = array.getInt(R.styleable.NumberWheelLayout_wheel_stepNumber, 1);
        mLabelView.setText(array.getText(R.styleable.NumberWheelLayout_wheel_label));
        array.recycle();

        setRange(min, max, step);
        mWheelView.setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (mListener != null) {
                mListener.onNumberSelected(newValue, mWheelView.getCurrentNumber());
            }
        });
    }

    public void setRange(int min, int max, int step) {
        mWheelView.setRange(min, max, step, String::valueOf);
    }

    public void setOnNumberSelectedListener(OnNumberSelectedListener listener) {
        mListener = listener;
    }

    public TextView getLabelView() {
        return mLabelView;
    }
}
