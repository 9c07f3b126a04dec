/*
 * Request to car/queryQrCode with signing headers; Bean carries a nullable bindState integer.
 */
package com.fennelin.onestart.http.api

class CheckCarQrApi : BaseHeaderApi() {

    override fun getRequestApi(): String = "car/queryQrCode"

    class Bean {
        var bindState: Int? = null
            private set
    }
}
