/*
 * Lazily opens the separate MMKV store that RequestHandler uses for cached response bodies.
 */
package com.fennelin.onestart.http.model

import com.tencent.mmkv.MMKV

/**
 * 请求缓存，单独的 MMKV 实例，退出登录时整体清除而不影响其他数据
 */
object HttpCacheManager {

    private val cacheMmkv: MMKV by lazy { MMKV.mmkvWithID("http_cache_id") }

    fun getMmkv(): MMKV = cacheMmkv
}
