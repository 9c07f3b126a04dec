/*
 * Request with signing headers that resolves to http/v1/api/user/query-phone through BasePathApi.
 */
package com.fennelin.onestart.http.api

/**
 * describe:   获取的电话用户
 */
class UserFromPhoneApi : BaseHeaderApi() {
    override fun getRequestApi(): String = "user/query-phone"
}
