package com.fennelin.onestart.manager

import com.fennelin.onestart.http.response.CarBean

interface SelectCarListener {
    /**
     * bean is nullable, so implementations must handle null.
     */
    fun onCarSelected(isInit: Boolean, bean: CarBean?)

    fun onCarLocation(
        latitude: Double,
        longitude: Double,
        address: String,
        lastTime: Long
    )
}
