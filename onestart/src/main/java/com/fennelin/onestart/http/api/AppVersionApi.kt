/*
 * Request that carries signing headers and resolves to http/v1/api/system/checkUpdate through
 * BasePathApi.
 */
package com.fennelin.onestart.http.api

class AppVersionApi : BaseHeaderApi() {
    override fun getRequestApi(): String = "system/checkUpdate"

}
