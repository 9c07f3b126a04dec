/*
 * Turns EasyHttp responses into typed results. An HTTP error status, or an HttpData envelope whose
 * code is not 200, becomes a ResponseException, so the listener gets it in onFail. Cached bodies
 * are kept as raw strings in HttpCacheManager's store and are parsed back with the same rules.
 */
package com.fennelin.onestart.http.model

import com.fennelin.onestart.manager.ServerTimeManager
import com.google.gson.Gson
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestHandler
import com.hjq.http.exception.HttpException
import com.hjq.http.exception.ResponseException
import okhttp3.Response
import java.lang.reflect.Type

/**
 * 请求处理：解析 HttpData，返回码不是成功时按失败回调；可缓存接口的数据存在 HttpCacheManager
 */
class RequestHandler : IRequestHandler {

    private val gson = Gson()

    override fun requestSuccess(api: IRequestApi, response: Response, body: String, type: Type): Any {
        if (!response.isSuccessful) {
            throw ResponseException("服务器请求异常(${response.code})", response.code)
        }
        // 服务器时间随每个响应下发，用于校准本地时间
        response.header("Content-Timestamp")?.let { ServerTimeManager.setServerTime(it) }
        val result = parse(body, type)
        // Only envelopes are checked, and other result types pass through as parsed. A null
        // message falls back to a text that includes the code.
        if (result is HttpData<*> && !result.isRequestSuccess) {
            throw ResponseException(result.message ?: "请求失败(${result.code})", result.code)
        }
        return result
    }

    override fun requestFail(api: IRequestApi, e: Exception): Exception = e

    override fun readCache(api: IRequestApi, key: String, type: Type, cacheTime: Long): Any? {
        val body = HttpCacheManager.getMmkv().decodeString(key) ?: return null
        return try {
            parse(body, type)
        } catch (e: Exception) {
            null
        }
    }

    override fun writeCache(api: IRequestApi, key: String, body: String): Boolean {
        return HttpCacheManager.getMmkv().encode(key, body)
    }

    private fun parse(body: String, type: Type): Any {
        // String targets skip Gson and get the raw body.
        if (type == String::class.java) return body
        return try {
            gson.fromJson<Any>(body, type)
        } catch (e: RuntimeException) {
            // Gson returns null for an empty body, and that case is reported as an empty-data
            // error.
            throw HttpException("数据解析异常", e)
        } ?: throw HttpException("数据为空")
    }
}
