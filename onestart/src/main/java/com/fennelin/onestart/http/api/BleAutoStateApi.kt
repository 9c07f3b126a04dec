/*
 * Request with signing headers that resolves to http/v1/api/car/setBleAutoState through
 * BasePathApi.
 */
package com.fennelin.onestart.http.api

class BleAutoStateApi:BaseHeaderApi() {
    override fun getRequestApi(): String = "car/setBleAutoState"
}
