/*
 * Reads the device's ANDROID_ID from secure settings through the caller's content resolver.
 */
package com.fennelin.onestart.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceIdUtil {

    /**
     * 设备标识（ANDROID_ID），取不到时为 null
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String? {
        // Nothing is cached; each call queries settings again.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
