/*
 * Request to car/specificModeOut with signing headers; CarModeOpenApi targets
 * car/specificModeApply instead.
 */
package com.fennelin.onestart.http.api

class CarModeStopApi:BaseHeaderApi() {
    override fun getRequestApi(): String = "car/specificModeOut"

}
