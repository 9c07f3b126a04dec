/*
 * Formats hour, minute and second values for a wheel picker with a leading zero below 10: 8
 * becomes "08" and 12 stays "12".
 */
package com.fennelin.onestart.widget.calendarview;

import com.github.gzuliyujiang.wheelpicker.contract.TimeFormatter;

/**
 * 时间滚轮显示两位数字, 如 08
 */
public class CustomTimeFormatter implements TimeFormatter {

    @Override
    public String formatHour(int hour) {
        return hour < 10 ? "0" + hour : String.valueOf(hour);
    }

    @Override
    public String formatMinute(int minute) {
        return minute < 10 ? "0" + minute : String.valueOf(minute);
    }

    @Override
    public String formatSecond(int second) {
        return second < 10 ? "0" + second : String.valueOf(second);
    }
}
