/*
 * Request to user/car-list that carries signing headers and also declares its caching rules
 * through IRequestCache.
 */
package com.fennelin.onestart.http.api

import com.hjq.http.config.IRequestCache
import com.hjq.http.model.CacheMode

/**
 * describe:  可操作车辆信息
 */
class CarsInfoApi : BaseHeaderApi(), IRequestCache {
    override fun getRequestApi(): String = "user/car-list"

    /**
     * The HTTP library serves a cached copy only after the live request fails.
     */
    override fun getCacheMode(): CacheMode {
        //有问题使用缓存
        return CacheMode.USE_CACHE_AFTER_FAILURE

    }

    override fun getCacheTime(): Long {
        return 0
    }
}
