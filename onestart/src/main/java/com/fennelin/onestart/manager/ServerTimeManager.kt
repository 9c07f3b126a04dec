/*
 * Keeps the last server timestamp and the server-minus-device clock offset in MMKV-backed longs,
 * so both survive restarts. setServerTime records them, getServerTimeFromLocal adds the offset to
 * the device clock, and getUsableTime uses that estimate to build countdown text.
 */
package com.fennelin.onestart.manager

import com.fennelin.onestart.utils.long
import com.fennelin.onestart.utils.mmkv
import com.fennelin.onestart.utils.TimeUtils

object ServerTimeManager {

    private var SERVER_TIME_MILLS by mmkv.long()
    private var ERROR_TIME_MILLS by mmkv.long()

    fun getServerTime() = SERVER_TIME_MILLS

    fun getServerTimeFromLocal() = System.currentTimeMillis() + ERROR_TIME_MILLS

    fun setServerTime(strTimeMillis: String?) {
        // Null or empty input clears only the offset and keeps the last SERVER_TIME_MILLS.
        if (strTimeMillis.isNullOrEmpty()) {
            ERROR_TIME_MILLS = 0
            return
        }
        // Non-numeric text throws NumberFormatException here.
        val timeMills = strTimeMillis.toLong()
        if (timeMills <= 0) {
            ERROR_TIME_MILLS = 0
            return
        }

        SERVER_TIME_MILLS = timeMills
        // For example, server 1,000,500 and device 1,000,000 give an offset of 500, so a later
        // device time of 1,002,000 reads as 1,002,500.
        ERROR_TIME_MILLS = timeMills - System.currentTimeMillis()
    }

    /**
     * Both bounds are compared with seconds. With now=100, start=160 and end=400, it reports 60
     * until start; with now=200, it reports 200 remaining.
     */
    fun getUsableTime(startTime: Long, endTime: Long): String {
        // This is the current server time in seconds, derived from the local clock plus the synced offset.
        val currentTimes = getServerTimeFromLocal() / 1000
        if (startTime >= endTime) {
            return "可用时长 0小时"
        }
        if (currentTimes < startTime) {
            return "距离开始 ${TimeUtils.timeLongToString(startTime - currentTimes)}"
        } else if (currentTimes < endTime) {
            return "可用时长 ${TimeUtils.timeLongToString(endTime - currentTimes)}"
        } else {
            return "可用时长 0小时"
        }
    }
}
