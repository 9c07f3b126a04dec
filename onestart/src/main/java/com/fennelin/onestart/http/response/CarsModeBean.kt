/*
 * Parcelable pair of a nullable string meid and an Int mode. It is written as string then int, and
 * CREATOR reads the values back in that order, so the two must stay aligned.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

class CarsModeBean (
    val meid: String? = null,
    var mode: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null and readString returns it as null, so a missing meid survives
        // the round trip.
        parcel.writeString(meid)
        parcel.writeInt(mode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarsModeBean> {
        override fun createFromParcel(parcel: Parcel): CarsModeBean {
            return CarsModeBean(parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<CarsModeBean?> {
            return arrayOfNulls(size)
        }
    }

}
