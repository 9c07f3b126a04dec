/*
 * Builds app URLs from one host. The onestart.host system property takes priority over the build
 * config value. The agreement pages are paths appended to the host, so the host must end with a
 * slash.
 */
package com.fennelin.onestart.other

import com.fennelin.onestart.BuildConfig

/**
 * App 配置
 */
object AppConfig {

    /**
     * 服务器地址：系统属性 onestart.host 指定时用它（本机的替身服务器），否则为 BuildConfig.HOST_URL
     */
    fun getHostUrl(): String = System.getProperty("onestart.host") ?: BuildConfig.HOST_URL

    /**
     * 用户协议
     */
    fun getUserUrl(): String = getHostUrl() + "agreement/user.html"

    /**
     * 隐私政策
     */
    fun getPrivacyUrl(): String = getHostUrl() + "agreement/privacy.html"

    fun getVersionCode(): Int = BuildConfig.VERSION_CODE
}
