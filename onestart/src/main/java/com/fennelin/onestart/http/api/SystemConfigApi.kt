/*
 * Request to system/getConfig that carries signing headers and also declares its caching rules
 * through IRequestCache.
 */
package com.fennelin.onestart.http.api

import com.hjq.http.config.IRequestCache
import com.hjq.http.model.CacheMode

/**
 * describe: 系统常量
 */
class SystemConfigApi : BaseHeaderApi(), IRequestCache {
    override fun getRequestApi(): String = "system/getConfig"

    /**
     * The HTTP library falls back to a cached copy only when the live request fails.
     */
    override fun getCacheMode(): CacheMode {
        //有问题使用缓存
        return CacheMode.USE_CACHE_AFTER_FAILURE

    }

    override fun getCacheTime(): Long {

        return 0
    }
}
