/*
 * Adds signing headers to every subclass request. requestSign writes the current time in
 * milliseconds into Content-Timestamp and returns an RSA signature, which the caller has to store
 * in mSign because this method does not set it.
 */
package com.fennelin.onestart.http.api

import com.hjq.http.annotation.HttpHeader
import com.hjq.http.annotation.HttpRename
import com.fennelin.onestart.utils.RSAUtils

/**
 * describe:  带签名请求头的接口基类
 */
abstract class BaseHeaderApi:BasePathApi(){
    @HttpHeader
    @HttpRename("Content-Sign")
    var mSign: String? = null

    @HttpHeader
    @HttpRename("Content-Timestamp")
    var mTimeStamp: String? = null

    @HttpHeader
    @HttpRename("Content-Sign-Method")
    var mSignMethod:String? = "rsa"

    fun requestSign(json:String):String{
        val timeStamp = System.currentTimeMillis()
        // Example: path http/v1/api/user/info, body {}, method rsa and time 1000 give
        // /http/v1/api/user/info{}rsa1000.
        val content = "/" +api+json+mSignMethod+timeStamp
        mTimeStamp = timeStamp.toString()
        val sign = RSAUtils.signFromClient(content)
        return sign
    }

}
