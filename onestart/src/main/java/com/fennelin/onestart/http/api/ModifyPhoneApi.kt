/*
 * Request with signing headers whose full path becomes http/v1/api/user/change-phone.
 */
package com.fennelin.onestart.http.api

class ModifyPhoneApi:BaseHeaderApi() {
    override fun getRequestApi(): String = "user/change-phone"
}
