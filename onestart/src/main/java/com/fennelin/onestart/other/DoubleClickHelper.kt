/*
 * Detects a second press within 1.5 seconds, keeping the last two press times.
 */
package com.fennelin.onestart.other

import android.os.SystemClock

/**
 * 双击判断（再按一次退出）
 */
object DoubleClickHelper {

    private val TIME_ARRAY = LongArray(2)

    /**
     * 是否在 1.5 秒内点击了两次
     */
    @JvmStatic
    fun isOnDoubleClick(): Boolean {
        // Moves the previous press time into slot 0 and stores now in slot 1. With presses at 1000
        // and 2200 ms, 1000 >= 2200 - 1500, so the result is true.
        System.arraycopy(TIME_ARRAY, 1, TIME_ARRAY, 0, TIME_ARRAY.size - 1)
        TIME_ARRAY[TIME_ARRAY.size - 1] = SystemClock.uptimeMillis()
        return TIME_ARRAY[0] >= SystemClock.uptimeMillis() - 1500
    }
}
