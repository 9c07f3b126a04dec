/*
 * Generic holder for an optional item list, an Int total and an optional pageSize.
 */
package com.fennelin.onestart.http.response

data class CarsList <T> (
    val carGroup :  List<T>?,
    val total : Int,
    val pageSize: Int?
)
