/*
 * Request with signing headers that resolves to http/v1/api/car/auth-renewal through BasePathApi.
 */
package com.fennelin.onestart.http.api

//延长授权时间
class KeepTimeApi:BaseHeaderApi() {
    override fun getRequestApi(): String = "car/auth-renewal"
}
