/*
 * Holds three nullable integer limits and moves them through an Android Parcel. Each value is
 * written as an int flag followed, only when non-null, by the value itself, and the secondary
 * constructor reads them back in the same order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class CarConfig (
    var carBindMaxNum: Int?,
    var carAuthMaxNum: Int?,
    var carReceiveAuthMaxNum: Int?
) : Parcelable {

    // Each value is preceded by a presence flag: 0 for null, 1 for a written value
    constructor(parcel: android.os.Parcel) : this(
        if(parcel.readInt() == 0) null else parcel.readInt(),
        if(parcel.readInt() == 0) null else parcel.readInt(),
        if(parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        if(carBindMaxNum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The properties are var, so Kotlin cannot smart-cast them after the null check and !!
            // is needed. For example, carBindMaxNum = 5 with the others null writes 1, 5, 0, 0.
            parcel.writeInt(carBindMaxNum!!)
        }

        if(carAuthMaxNum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(carAuthMaxNum!!)
        }

        if(carReceiveAuthMaxNum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // This is the last write, and it matches the constructor's third read.
            parcel.writeInt(carReceiveAuthMaxNum!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarConfig> {
        override fun createFromParcel(parcel: android.os.Parcel): CarConfig {
            return CarConfig(parcel)
        }

        override fun newArray(size: Int): Array<CarConfig?> {
            return arrayOfNulls(size)
        }
    }
}
