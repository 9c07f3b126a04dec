/*
 * Request to car/verifyConfPass with signing headers; Bean exposes a verifyCode string that only
 * Bean can assign.
 */
package com.fennelin.onestart.http.api

class GcszVerfiyApi:BaseHeaderApi() {

    override fun getRequestApi(): String = "car/verifyConfPass"


    class Bean {
        var verifyCode: String? = null
            private set
    }
}
