/*
 * Request to car/specificModeApply with signing headers; CarModeStopApi targets
 * car/specificModeOut.
 */
package com.fennelin.onestart.http.api

class CarModeOpenApi:BaseHeaderApi () {
    override fun getRequestApi(): String = "car/specificModeApply"
}
