/*
 * Carries nine optional string, Boolean and number fields, all defaulting to null, and makes them
 * Parcelable. writeToParcel writes the six strings first, then each of the three nullable numbers
 * as a presence flag followed by its value. CREATOR rebuilds the object by reading these values
 * back in the same order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class WxAppBean(
    val userName: String? = null,
    val path: String? = null,
    val webpageUrl: String? = null,
    val title: String? = null,
    val description: String? = null,
    val imagePath: String? = null,
    val withShareTicket: Boolean? = null,
    val scene: Int? = null,
    val miniprogramType: Int? = null,
) : Parcelable {
    /**
     * Returns 0 because no special contents, such as file descriptors, are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(userName)
            writeString(path)
            writeString(webpageUrl)
            writeString(title)
            writeString(description)
            writeString(imagePath)
            // Null is written as a single 0. Otherwise a 1 is followed by the value, so false
            // writes 1,0 and true writes 1,1.
            if (withShareTicket == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (withShareTicket == true) 1 else 0)
            }
            if (scene == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(scene!!)
            }
            if (miniprogramType == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(miniprogramType!!)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<WxAppBean> {
        override fun createFromParcel(parcel: Parcel): WxAppBean {
            // Reads must match the write order exactly. One changed field shifts every later
            // value.
            return WxAppBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<WxAppBean?> {
            return arrayOfNulls(size)
        }
    }


}
