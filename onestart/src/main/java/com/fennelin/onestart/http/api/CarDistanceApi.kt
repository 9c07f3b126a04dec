/*
 * Returns the fixed "car/setBle" path as this request's endpoint; everything else comes from
 * BaseHeaderApi.
 */
package com.fennelin.onestart.http.api

class CarDistanceApi(): BaseHeaderApi() {
    override fun getRequestApi(): String {
        return "car/setBle"
    }
}
