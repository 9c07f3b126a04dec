// Stand-in for AndroidPicker: the calendar's colours.
package com.github.gzuliyujiang.calendarpicker.core;

public class ColorScheme {

    private int weekBackgroundColor = 0xFFFFFFFF;
    private int weekTextColor = 0xFF333333;
    private int monthTitleBackgroundColor = 0xFFF5F5F5;
    private int monthTitleTextColor = 0xFF333333;
    private int monthBackgroundColor = 0xFFFFFFFF;
    private int daySelectBackgroundColor = 0xFF2196F3;
    private int daySelectTextColor = 0xFFFFFFFF;
    private int dayInvalidTextColor = 0xFFCCCCCC;
    private int dayNormalTextColor = 0xFF333333;
    private int dayStressTextColor = 0xFFFF5722;

    public ColorScheme weekBackgroundColor(int color) {
        weekBackgroundColor = color;
        return this;
    }

    public ColorScheme weekTextColor(int color) {
        weekTextColor = color;
        return this;
    }

    public ColorScheme monthTitleBackgroundColor(int color) {
        monthTitleBackgroundColor = color;
        return this;
    }

    public ColorScheme monthTitleTextColor(int color) {
        monthTitleTextColor = color;
        return this;
    }

    public ColorScheme monthBackgroundColor(int color) {
        monthBackgroundColor = color;
        return this;
    }

    public ColorScheme daySelectBackgroundColor(int color) {
        daySelectBackgroundColor = color;
        return this;
    }

    public ColorScheme dayInvalidTextColor(int color) {
        dayInvalidTextColor = color;
        return this;
    }

    public ColorScheme dayNormalTextColor(int color) {
        dayNormalTextColor = color;
        return this;
    }

    /** The colour of the start and end days' notes. */
    public ColorScheme dayStressTextColor(int color) {
        dayStressTextColor = color;
        return this;
    }

    public int getWeekBackgroundColor() {
        return weekBackgroundColor;
    }

    public int getWeekTextColor() {
        return weekTextColor;
    }

    public int getMonthTitleBackgroundColor() {
        return monthTitleBackgroundColor;
    }

    public int getMonthTitleTextColor() {
        return monthTitleTextColor;
    }

    public int getMonthBackgroundColor() {
        return monthBackgroundColor;
    }

    public int getDaySelectBackgroundColor() {
        return daySelectBackgroundColor;
    }

    public int getDaySelectTextColor() {
        return daySelectTextColor;
    }

    public int getDayInvalidTextColor() {
        return dayInvalidTextColor;
    }

    public int getDayNormalTextColor() {
        return dayNormalTextColor;
    }

    public int getDayStressTextColor() {
        return dayStressTextColor;
    }
}
