/*
 * Request to user/verify-change-phone with signing headers; Bean exposes a verifyCode that only
 * Bean can assign.
 */
package com.fennelin.onestart.http.api

class VerifyOldPhoneApi : BaseHeaderApi() {

    override fun getRequestApi(): String { return "user/verify-change-phone" }

    class Bean {
        var verifyCode: String? = null
            private set
    }
}
