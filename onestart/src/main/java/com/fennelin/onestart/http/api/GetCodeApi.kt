/*
 * Request with signing headers that resolves to http/v1/api/send-sms, with no car/ or user/
 * segment.
 */
package com.fennelin.onestart.http.api

/**
 * describe:  获取验证码
 */
class GetCodeApi : BaseHeaderApi() {

    override fun getRequestApi(): String = "send-sms"
}
