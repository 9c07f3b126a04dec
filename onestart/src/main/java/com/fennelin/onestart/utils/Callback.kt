/*
 * Receives each new Location passed along by a location source.
 */
package com.fennelin.onestart.utils

import android.location.Location

interface Callback {
    fun onLocationChanged(location: Location)
}
