/*
 * Prefixes each subclass path with http/v1/api/, so user/info becomes http/v1/api/user/info;
 * getApi is final, which keeps subclasses from bypassing the prefix.
 */
package com.fennelin.onestart.http.api

import com.hjq.http.config.IRequestApi

/**
 * describe:  请求接口基类
 */
abstract class BasePathApi : IRequestApi {

    abstract fun getRequestApi(): String


    final override fun getApi(): String {
        return "http/v1/api/${getRequestApi()}"
    }

}
