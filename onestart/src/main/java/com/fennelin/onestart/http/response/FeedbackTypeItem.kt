/*
 * Parcels an optional int id and a name. The id goes behind a presence flag that
 * Creator.createFromParcel checks.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class FeedbackTypeItem(
    var id: Int?,
    var name: String? = null,
)   : Parcelable
{
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flag: Int) = with(parcel)
    {
        // Presence flag, then the value
        id?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        writeString(name)
    }

    class Creator : Parcelable.Creator<FeedbackTypeItem>
    {
        /**
         * A zero flag gives a null id without reading another int. For example, id 5 is written as
         * 1 then 5 and read back as 5.
         */
        override fun createFromParcel(`in`: Parcel) = FeedbackTypeItem(
            if (`in`.readInt() == 0) null else `in`.readInt(),
            `in`.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<FeedbackTypeItem?>(size)
    }

    companion object
    {
        @JvmField
        val CREATOR = Creator()
    }
}
