/*
 * Writes info and error logs under one tag, only while the build's LOG_ENABLE flag is on.
 */
package com.fennelin.onestart.utils

import android.util.Log
import com.fennelin.onestart.BuildConfig

/**
 * 全局日志，LOG_ENABLE 关闭时不输出
 */
object AppLogUtil {

    private const val TAG = "AppLog"

    @JvmStatic
    fun i(msg: String) {
        if (BuildConfig.LOG_ENABLE) Log.i(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        if (BuildConfig.LOG_ENABLE) Log.e(TAG, msg)
    }
}
