/*
 * Request to system/formatAddress that carries the inherited timestamp and signature headers.
 */
package com.fennelin.onestart.http.api

class CarAddressApi :  BaseHeaderApi() {


    override fun getRequestApi(): String = "system/formatAddress"
}
