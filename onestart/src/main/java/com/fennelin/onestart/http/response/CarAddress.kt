/*
 * Holds the parts of a car's location as nullable strings, each defaulting to empty.
 */
package com.fennelin.onestart.http.response

data class CarAddress(
    val country: String? = "",
    val province: String? = "",
    val city: String? = "",
    val district: String? = "",
    val township: String? = "",
    val address: String? = ""
)
