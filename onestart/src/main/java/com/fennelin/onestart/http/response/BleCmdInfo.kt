/*
 * Pairs nullable text with a Long expire value, written to a Parcel as string then long and read
 * back in that order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class BleCmdInfo(
    var text: String?,
    var expire: Long
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<BleCmdInfo> {
        override fun createFromParcel(source: Parcel): BleCmdInfo = BleCmdInfo(
            source.readString(),
            source.readLong()
        )

        override fun newArray(size: Int): Array<BleCmdInfo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
        // expire is a non-null Long and is always written, so no presence flag precedes it, unlike
        // the nullable Longs in AuthDetailBean.
        writeLong(expire)
    }
}
