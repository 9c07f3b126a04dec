/*
 * Request to system/updateHistory with signing headers, under the shared http/v1/api prefix.
 */
package com.fennelin.onestart.http.api

class UpdateLogApi : BaseHeaderApi() {


    override fun getRequestApi(): String = "system/updateHistory"
}
