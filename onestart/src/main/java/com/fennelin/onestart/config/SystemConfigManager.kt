/*
 * Settings held as properties delegated to mmkv helpers; onSettingInfo stores a SystemConfigBean
 * and copies its two URLs into their own properties.
 */
package com.fennelin.onestart.config

import com.fennelin.onestart.http.response.SystemConfigBean
import com.fennelin.onestart.utils.boolean
import com.fennelin.onestart.utils.long
import com.fennelin.onestart.utils.mmkv
import com.fennelin.onestart.utils.parcelable
import com.fennelin.onestart.utils.string

object SystemConfigManager {

    var isAgreePrivacy: Boolean by mmkv.boolean()

    /**
     * 帮助中心地址
     */
    var helpCenterUrl: String by mmkv.string()

    /**
     * 联系我们地址
     */
    var contactUrl: String by mmkv.string()

    /**
     * 系统配置
     */
    var systemConfigBean:SystemConfigBean? by mmkv.parcelable()

    /**
     * 蓝牙配对倒计时秒数
     * */

    var blePairCountdownSeconds  by mmkv.long()

    /**
     * Uses an explicit key and a default of true, unlike the other properties here.
     */
    var isFirstLocationPermission by mmkv.boolean(key = "first_loc_permission", defaultValue = true)

    fun onSettingInfo(bean: SystemConfigBean) {
        this.systemConfigBean = bean
        // The bean is assigned first, so a null URL throwing NullPointerException here leaves it
        // stored but the URLs unchanged.
        this.helpCenterUrl = bean.helpCenterUrl!!
        this.contactUrl = bean.contactUrl!!

    }
}
