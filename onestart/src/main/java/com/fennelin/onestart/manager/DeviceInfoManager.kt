package com.fennelin.onestart.manager

import com.fennelin.onestart.app.AppApplication
import com.fennelin.onestart.utils.DeviceIdUtil
import com.fennelin.onestart.utils.mmkv
import com.fennelin.onestart.utils.string

/**
 * 设备信息管理类
 */
object DeviceInfoManager {

    var deviceId by mmkv.string()

    fun init() {
        // A null or empty platform id keeps a previously stored id, else falls back to a
        // timestamp-based one. Each call writes the result to the stored value.
        deviceId = DeviceIdUtil.getDeviceId(AppApplication.instance()).let {
            if (it.isNullOrEmpty()) {
                val stored = deviceId
                if (stored.isNullOrEmpty()) "app_${System.currentTimeMillis()}" else stored
            } else {
                it
            }
        }
    }

}
