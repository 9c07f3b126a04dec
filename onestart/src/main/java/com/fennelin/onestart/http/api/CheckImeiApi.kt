/*
 * Request to car/query-imei with signing headers; Bean exposes nullable carType and state integers
 * that only Bean can assign.
 */
package com.fennelin.onestart.http.api

class CheckImeiApi : BaseHeaderApi() {

    override fun getRequestApi(): String = "car/query-imei"

    class Bean {
        var carType: Int? = null
            private set
        var state: Int? = null
            private set
    }
}
