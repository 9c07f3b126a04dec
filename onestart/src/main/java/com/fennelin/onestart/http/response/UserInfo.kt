/*
 * Holds a user's name, sex code, phone and unread count, passes them through a Parcel, and turns
 * the sex code into a display label.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class UserInfo(
    var name: String?,
    var sex: Int?,
    var phone: String? = null,
    var unread: Int?
) : Parcelable {

    /**
     * Maps 1 and 2 to their gender labels and any other value, null included, to the unknown
     * label. When called with no argument, it uses this object's own sex.
     */
    fun getGender(newSex: Int? = this.sex) = when (newSex) {
        1 -> "男"
        2 -> "女"
        else -> "未知"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // Each nullable Int is written as a 0/1 flag followed by the value, and createFromParcel
        // reads sex and unread back in this same order.
        val sex = this.sex
        if (sex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sex)
        }
        parcel.writeString(phone)
        val unread = this.unread
        if (unread == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unread)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
