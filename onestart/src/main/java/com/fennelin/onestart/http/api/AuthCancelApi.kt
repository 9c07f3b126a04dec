/*
 * Request to car/auth-revoke that carries signing headers and has an empty Bean type.
 */
package com.fennelin.onestart.http.api

class AuthCancelApi : BaseHeaderApi() {
    override fun getRequestApi(): String {
        return "car/auth-revoke"
    }

    class Bean


}
