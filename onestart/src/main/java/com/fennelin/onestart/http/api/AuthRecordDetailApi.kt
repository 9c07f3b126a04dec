/*
 * Request with signing headers whose full path becomes http/v1/api/car/auth-detail through
 * BasePathApi.
 */
package com.fennelin.onestart.http.api

class AuthRecordDetailApi : BaseHeaderApi() {

    override fun getRequestApi(): String = "car/auth-detail"

}
