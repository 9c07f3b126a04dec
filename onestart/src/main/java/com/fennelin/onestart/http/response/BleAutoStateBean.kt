/*
 * Holds a meid string and an int state, written to a Parcel as string then int and read back in
 * that order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

class BleAutoStateBean(
    val meid: String? = null,
    var state: Int = 0
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<BleAutoStateBean> {
        override fun createFromParcel(source: Parcel): BleAutoStateBean = BleAutoStateBean(
            source.readString(),
            source.readInt()
        )

        override fun newArray(size: Int): Array<BleAutoStateBean?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(meid)
        writeInt(state)
    }
}
