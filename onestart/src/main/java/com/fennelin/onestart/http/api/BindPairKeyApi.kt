/*
 * Request to car/bind-ble-pair-key with signing headers; Bean holds pairKey, expire and bleMac,
 * which only Bean can assign, and expire defaults to 0.
 */
package com.fennelin.onestart.http.api

class BindPairKeyApi: BaseHeaderApi(){

    override fun getRequestApi(): String = "car/bind-ble-pair-key"

    class Bean {
        var pairKey: String? = null
            private set
        var expire: Long = 0
            private set
        var bleMac: String? = null
            private set
    }
}
