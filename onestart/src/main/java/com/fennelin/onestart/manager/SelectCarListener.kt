/*
 * Callback contract that tells implementers when a car is selected and when its location is
 * reported.
 */
package com.fennelin.onestart.manager

import com.fennelin.onestart.http.response.CarBean

interface SelectCarListener {
    fun onCarSelected(isInit: Boolean, bean: CarBean)

    fun onCarLocation(
        latitude: Double,
        longitude: Double,
        address: String,
        lastTime: Long
    )
}
