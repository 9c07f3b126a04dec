/*
 * Request with signing headers whose full path becomes http/v1/api/car/unbind.
 */
package com.fennelin.onestart.http.api

class CarUnbindApi :BaseHeaderApi() {
    override fun getRequestApi(): String = "car/unbind"

}
