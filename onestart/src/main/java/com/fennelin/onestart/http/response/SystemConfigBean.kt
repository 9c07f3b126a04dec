/*
 * Packs system configuration (a feedback type list, two URL strings and an optional CarConfig)
 * into a Parcel and rebuilds it in createFromParcel. Both methods must keep the same order: the
 * list flag and items, the two strings, then the car config flag and body.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class SystemConfigBean(
    val feedbackTypeItem: List<FeedbackTypeItem>?,
    val helpCenterUrl: String?,
    val contactUrl: String?,
    val carConf: CarConfig?
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only flag 0. A non-null list, even an empty one, writes flag 1, its
        // size, then each item, so an empty list reads back as empty rather than null.
        if (feedbackTypeItem == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(feedbackTypeItem.size)
            for (item in feedbackTypeItem) {
                item.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(helpCenterUrl)
        parcel.writeString(contactUrl)
        if (carConf == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            carConf.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SystemConfigBean> {
        override fun createFromParcel(parcel: Parcel): SystemConfigBean {
            val feedbackTypeItem: List<FeedbackTypeItem>? = if (parcel.readInt() == 0) {
                null
            } else {
                // The size read here is the count written before the items; for example, 3 means
                // three FeedbackTypeItem records follow before helpCenterUrl.
                val size = parcel.readInt()
                val list = ArrayList<FeedbackTypeItem>(size)
                var i = 0
                while (i != size) {
                    list.add(FeedbackTypeItem.CREATOR.createFromParcel(parcel))
                    i++
                }
                list
            }
            val helpCenterUrl = parcel.readString()
            val contactUrl = parcel.readString()
            val carConf = if (parcel.readInt() != 0) CarConfig.CREATOR.createFromParcel(parcel) else null
            return SystemConfigBean(feedbackTypeItem, helpCenterUrl, contactUrl, carConf)
        }

        override fun newArray(size: Int): Array<SystemConfigBean?> {
            return arrayOfNulls(size)
        }
    }

}
