// Stand-in for AndroidPicker: a week header over a scrolling list of months.
package com.github.gzuliyujiang.calendarpicker.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CalendarView extends LinearLayout {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final LinearLayout mWeekView;
    private final RecyclerView mBodyView;
    private final LinearLayoutManager mLayoutManager;
    private final CalendarAdapter mAdapter = new CalendarAdapter();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mWeekView = new LinearLayout(context);
        for (String day : WEEK) {
            TextView dayView = new TextView(context);
            dayView.setText(day);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, padding, 0, padding);
            mWeekView.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(mWeekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mBodyView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context);
        mBodyView.setLayoutManager(mLayoutManager);
        mBodyView.setAdapter(mAdapter);
        addView(mBodyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        setColorScheme(null);
    }

    public void setColorScheme(ColorScheme colorScheme) {
        mAdapter.colorScheme(colorScheme);
        ColorScheme colors = mAdapter.getColorScheme();
        mWeekView.setBackgroundColor(colors.getWeekBackgroundColor());
        for (int i = 0; i < mWeekView.getChildCount(); i++) {
            ((TextView) mWeekView.getChildAt(i)).setTextColor(colors.getWeekTextColor());
        }
        mBodyView.setBackgroundColor(colors.getMonthBackgroundColor());
    }

    public CalendarAdapter getAdapter() {
        return mAdapter;
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }
}
