/*
 * Request to car/auth-verify with signing headers; its Bean carries meId, which only Bean itself
 * can assign.
 */
package com.fennelin.onestart.http.api

class AuthBindApi : BaseHeaderApi() {
    override fun getRequestApi(): String {
        return "car/auth-verify"
    }

    class Bean {
        var meId: String? = null
            private set
    }


}
