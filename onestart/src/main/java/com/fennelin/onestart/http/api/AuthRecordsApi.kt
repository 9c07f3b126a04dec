/*
 * Request to car/auth-record-list with signing headers, resolved under the shared http/v1/api
 * prefix.
 */
package com.fennelin.onestart.http.api

class AuthRecordsApi : BaseHeaderApi() {


    override fun getRequestApi(): String = "car/auth-record-list"

}
