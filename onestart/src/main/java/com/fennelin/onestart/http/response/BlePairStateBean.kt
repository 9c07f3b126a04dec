/*
 * Holds an identifier string and a nullable pairing state, and parcels them as the string followed
 * by a presence flag and, when present, the int.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

/**
 * 蓝牙配对状态
 */
class BlePairStateBean(
    val meid: String? = null,
    var blePairState: Int? = null,
) :Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(meid)
            // A flag of 1 followed by the value encodes a non-null state, while null writes only
            // 0, so a state of 0 stays distinct from null.
            blePairState?.let { value ->
                writeInt(1)
                writeInt(value)
            } ?: writeInt(0)

        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BlePairStateBean> {
            override fun createFromParcel(parcel: Parcel): BlePairStateBean {
                return BlePairStateBean(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<BlePairStateBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
