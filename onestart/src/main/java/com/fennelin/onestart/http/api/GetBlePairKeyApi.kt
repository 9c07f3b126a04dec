/*
 * Request to car/ble-pair-key with signing headers; Bean holds pairKey and expire, and expire
 * defaults to 0.
 */
package com.fennelin.onestart.http.api

class GetBlePairKeyApi : BaseHeaderApi() {
    override fun getRequestApi(): String = "car/ble-pair-key"

    class Bean {
        var pairKey: String? = null
            private set
        var expire: Long = 0
            private set
    }
}
