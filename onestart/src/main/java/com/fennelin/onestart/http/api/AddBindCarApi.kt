/*
 * Request resolving to http/v1/api/car/bind-car through BasePathApi, with signing headers and an
 * empty Bean.
 */
package com.fennelin.onestart.http.api

class AddBindCarApi : BaseHeaderApi() {
    override fun getRequestApi(): String {
        return "car/bind-car"
    }

    class Bean
}
