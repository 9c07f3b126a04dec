/*
 * Request to car/car-auth with signing headers; Bean wraps an optional orderNo that defaults to
 * null.
 */
package com.fennelin.onestart.http.api

class CarAuthApi : BaseHeaderApi() {

    override fun getRequestApi(): String = "car/car-auth"

    class Bean(val orderNo:String ?= null)
}
