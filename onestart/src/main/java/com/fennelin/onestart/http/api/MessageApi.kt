/*
 * Request to system/userMessageList with signing headers; MessageReadApi targets
 * system/userMessageHaveRead.
 */
package com.fennelin.onestart.http.api

class MessageApi:BaseHeaderApi() {
    override fun getRequestApi(): String = "system/userMessageList"
}
