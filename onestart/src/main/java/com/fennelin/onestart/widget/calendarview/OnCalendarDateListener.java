/*
 * Callback that reports a picked date range as two long values.
 */
package com.fennelin.onestart.widget.calendarview;

/**
 * 日历选择时间段回调, 起止时间为毫秒数
 */
public interface OnCalendarDateListener {

    void onRangeDatePicked(long startDate, long endDate);
}
