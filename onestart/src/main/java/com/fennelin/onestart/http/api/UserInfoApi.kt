/*
 * Request with signing headers whose full path becomes http/v1/api/user/info.
 */
package com.fennelin.onestart.http.api

class UserInfoApi : BaseHeaderApi() {


    override fun getRequestApi(): String = "user/info"
}
