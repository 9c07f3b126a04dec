/*
 * Parcels one update-log entry made of a version string, an optional description and an optional
 * creation time, in that order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class UpdateLogBean(
    var version: String,
    var des: String?,
    var createTime: Long?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(version)
        parcel.writeString(des)
        // Copying the var into a local lets Kotlin smart-cast it to Long, because a mutable
        // property could change between the null check and the write.
        val createTime = this.createTime
        if (createTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(createTime)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpdateLogBean> {
        override fun createFromParcel(parcel: Parcel): UpdateLogBean {
            // Reading asserts that the version is non-null, so a null there throws. createTime
            // comes back null when its flag is 0.
            return UpdateLogBean(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<UpdateLogBean?> {
            return arrayOfNulls(size)
        }
    }
}
