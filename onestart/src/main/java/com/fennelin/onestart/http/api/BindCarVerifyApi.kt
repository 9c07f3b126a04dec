/*
 * Request to car/bind-car-verify with signing headers, under the http/v1/api prefix, with an empty
 * Bean.
 */
package com.fennelin.onestart.http.api

class BindCarVerifyApi : BaseHeaderApi() {
    override fun getRequestApi(): String {
        return "car/bind-car-verify"
    }

    class Bean

}
