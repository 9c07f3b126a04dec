/*
 * Parcelable coordinate pair with an Long timestamp, written as double, double, long and read back
 * by CREATOR in that same order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class CarLocation (
    val longitude: Double = 0.0,
    val latitude: Double = 0.0,
    var lastTime: Long,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeLong(lastTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarLocation> {
        override fun createFromParcel(parcel: Parcel): CarLocation {
            // Argument order follows the writes, so the 0.0 defaults are never used on this path.
            return CarLocation(parcel.readDouble(), parcel.readDouble(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<CarLocation?> {
            return arrayOfNulls(size)
        }
    }
}
