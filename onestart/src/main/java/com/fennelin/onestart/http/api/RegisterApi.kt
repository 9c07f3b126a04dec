/*
 * Request to user/login with signing headers; Bean holds token, expire, userId, sex and name, all
 * nullable, readable from outside but assignable only inside Bean.
 */
package com.fennelin.onestart.http.api

class RegisterApi : BaseHeaderApi() {

    override fun getRequestApi(): String {
        return "user/login"
    }



    class Bean {
        var token: String? = null
            private set
        var expire: Long? = null
            private set
        var userId: String? = null
            private set
        var sex: Int? = null
            private set
        var name: String? = null
            private set
    }

}
