/*
 * Holds one app-version record (version, link, description, force flag) and moves it through a
 * Parcel; writeToParcel and createFromParcel must handle the four fields in the same order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class AndroidBean(
    var version: String,
    var toLink: String,
    var des: String,
    var force: Boolean
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AndroidBean> {
        /**
         * The strings are non-null properties, so each read is asserted non-null; force comes back
         * true for any nonzero int, matching the 1 or 0 written below.
         */
        override fun createFromParcel(source: Parcel): AndroidBean = AndroidBean(
            version = source.readString()!!,
            toLink = source.readString()!!,
            des = source.readString()!!,
            force = source.readInt() != 0
        )

        override fun newArray(size: Int): Array<AndroidBean?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(version)
        writeString(toLink)
        writeString(des)
        writeInt(if (force) 1 else 0)
    }
}
