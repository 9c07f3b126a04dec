/*
 * Request to car/getConfig with signing headers; CarBleConfigApi uses the matching car/setConfig
 * path.
 */
package com.fennelin.onestart.http.api

class CarBleConfigReadApi:BaseHeaderApi() {
    override fun getRequestApi(): String = "car/getConfig"
}
