/*
 * Request with signing headers whose full path becomes http/v1/api/car/control.
 */
package com.fennelin.onestart.http.api

class CarCommandApi : BaseHeaderApi() {

    override fun getRequestApi(): String {
        return "car/control"
    }
}
