/*
 * Supplies title views for a calendar picker, where each title is a left-aligned TextView with
 * 16sp text and equal padding on all four sides.
 */
package com.fennelin.onestart.widget.calendarview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

import com.github.gzuliyujiang.calendarpicker.core.ItemViewProvider;
import com.github.gzuliyujiang.calendarpicker.core.MonthView;

public class ItemViewProviderIml implements ItemViewProvider {
    @Override
    public TextView provideTitleView(Context context) {
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.LEFT);
        titleView.setTextSize(16);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts 10 dp to pixels by screen density, so a density of 3.0 gives 30 px of padding.
        int p = (int) (10 * displayMetrics.density);
        titleView.setPadding(p, p, p, p);
        return titleView;
    }

    @Override
    public MonthView provideMonthView(Context context) {
        return null;
    }
}
