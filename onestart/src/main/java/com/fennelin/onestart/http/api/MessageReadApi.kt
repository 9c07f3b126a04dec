/*
 * Request to system/userMessageHaveRead with signing headers, under the http/v1/api prefix.
 */
package com.fennelin.onestart.http.api

class MessageReadApi :BaseHeaderApi() {
    override fun getRequestApi(): String = "system/userMessageHaveRead"
}
