/*
 * Request to car/setConfig with signing headers; CarBleConfigReadApi uses the matching
 * car/getConfig path.
 */
package com.fennelin.onestart.http.api

class CarBleConfigApi:BaseHeaderApi() {
    override fun getRequestApi(): String = "car/setConfig"
}
