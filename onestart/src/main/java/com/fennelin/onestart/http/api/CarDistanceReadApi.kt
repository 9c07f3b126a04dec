/*
 * Gives BaseHeaderApi the fixed "car/getBle" path as this request's endpoint.
 */
package com.fennelin.onestart.http.api

class CarDistanceReadApi(): BaseHeaderApi() {
    override fun getRequestApi(): String {
        return "car/getBle"
    }
}
