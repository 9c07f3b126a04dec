/*
 * Carries a system Bluetooth pairing state for one meid, with a presence flag so a null state
 * survives parceling.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

/**
 * 系统配对状态
 */
class SystemBlePairBean(val meid: String? = null,var blePairState:Int? = null) : Parcelable {


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(meid)
        // The else branch writes flag 1 before the outer call writes the state, so state 2 yields
        // 1, 2 and null yields only 0, as createFromParcel expects.
        parcel.writeInt(
            if (blePairState == null) 0
            else {
                parcel.writeInt(1)
                blePairState!!
            }
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SystemBlePairBean> {
        override fun createFromParcel(source: Parcel): SystemBlePairBean =
            SystemBlePairBean(source.readString(), if (source.readInt() == 0) null else source.readInt())


        override fun newArray(size: Int): Array<SystemBlePairBean?> = arrayOfNulls(size)

    }

}
