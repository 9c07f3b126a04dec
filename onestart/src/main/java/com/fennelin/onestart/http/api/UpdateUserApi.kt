/*
 * Request to user/update-info with signing headers, resolved through BasePathApi's path prefix.
 */
package com.fennelin.onestart.http.api

class UpdateUserApi :BaseHeaderApi(){
    override fun getRequestApi(): String = "user/update-info"
}
