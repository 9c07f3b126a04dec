/*
 * Request to car/position-simple with signing headers, resolved under the http/v1/api prefix.
 */
package com.fennelin.onestart.http.api

class CarLocationApi:BaseHeaderApi() {
    override fun getRequestApi(): String = "car/position-simple"
}
