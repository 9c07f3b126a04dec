/*
 * Request to user/logout that carries the inherited timestamp and signature headers.
 */
package com.fennelin.onestart.http.api

class LogoutApi :BaseHeaderApi() {

    override fun getRequestApi(): String = "user/logout"
}
