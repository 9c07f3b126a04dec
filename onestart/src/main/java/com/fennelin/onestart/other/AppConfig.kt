package com.fennelin.onestart.other

import com.fennelin.onestart.BuildConfig

/**
 * App 配置
 */
object AppConfig {

    /**
     * 用户协议
     */
    fun getUserUrl(): String = BuildConfig.HOST_URL + "agreement/user.html"

    /**
     * 隐私政策
     */
    fun getPrivacyUrl(): String = BuildConfig.HOST_URL + "agreement/privacy.html"

    fun getVersionCode(): Int = BuildConfig.VERSION_CODE
}
