/*
 * Request to car/bind-car that carries BaseHeaderApi's signing headers, plus an empty Bean.
 */
package com.fennelin.onestart.http.api

class AddBindBikeApi : BaseHeaderApi() {
    override fun getRequestApi(): String {
        return "car/bind-car"
    }

    class Bean
}
