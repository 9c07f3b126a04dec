/*
 * Request to car/bindQrCode that carries signing headers and has an empty Bean type.
 */
package com.fennelin.onestart.http.api

class BindCarQrApi : BaseHeaderApi() {

    override fun getRequestApi(): String = "car/bindQrCode"

    class Bean
}
