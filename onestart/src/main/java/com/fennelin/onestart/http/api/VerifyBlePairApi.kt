/*
 * Request to car/ble-pair-verify with signing headers, under the shared http/v1/api prefix.
 */
package com.fennelin.onestart.http.api

class VerifyBlePairApi: BaseHeaderApi() {
    override fun getRequestApi(): String = "car/ble-pair-verify"

}
