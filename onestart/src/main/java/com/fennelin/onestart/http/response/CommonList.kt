/*
 * Holds a list of items with a total count and an optional page size.
 */
package com.fennelin.onestart.http.response

data class CommonList<T>(
    val list: List<T>,
    val total: Int,
    val pageSize: Int?,
)
