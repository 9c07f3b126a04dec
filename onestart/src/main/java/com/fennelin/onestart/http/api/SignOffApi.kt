/*
 * Request with signing headers whose full path becomes http/v1/api/user/sign-off.
 */
package com.fennelin.onestart.http.api

class SignOffApi : BaseHeaderApi() {
    override fun getRequestApi(): String = "user/sign-off"


}
