/*
 * Formats an authorization start and end time into one line, using a given pattern and separator;
 * if either time is null it returns an empty string.
 */
package com.fennelin.onestart.utils

/**
 * 授权时间段文字
 */
object DateTextUtils {

    /**
     * 首页授权信息，例如 "01月02日 08:00 至 01月03日 08:00"
     */
    @JvmStatic
    fun getAuthTimeFormat1(startTime: Long?, endTime: Long?): String {
        return format(startTime, endTime, TimeUtils.Format_TIME15)
    }

    /**
     * 授权详情，例如 "2024.01.02 08:00 - 2024.01.03 08:00"
     */
    @JvmStatic
    fun getAuthTimeFormat2(startTime: Long?, endTime: Long?): String {
        return format(startTime, endTime, TimeUtils.Format_TIME12, " - ")
    }

    // stampToDate 同时接受秒和毫秒的时间戳
    private fun format(startTime: Long?, endTime: Long?, pattern: String, split: String = " 至 "): String {
        if (startTime == null || endTime == null) return ""
        // Each end is formatted on its own, and the two are joined with split.
        return TimeUtils.stampToDate(startTime, pattern) + split + TimeUtils.stampToDate(endTime, pattern)
    }
}
