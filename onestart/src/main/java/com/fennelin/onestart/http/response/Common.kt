/*
 * Parcels a name, an optional sex code and a phone in the fixed order that
 * Creator.createFromParcel reads back.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class Common(
	var name: String?, var sex: Int?, var phone: String? = null
) : Parcelable
{
	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flag: Int) = with(parcel)
	{
		writeString(name)
		// Presence flag, then the value
		sex?.let {
			writeInt(1)
			writeInt(it)
		} ?: writeInt(0)
		writeString(phone)
	}

	class Creator : Parcelable.Creator<Common>
	{
		/**
		 * Arguments are read in write order. A zero flag leaves sex null and skips the value int,
		 * so a null sex takes up one int.
		 */
		override fun createFromParcel(`in`: Parcel) = Common(
			`in`.readString(),
			if (`in`.readInt() == 0) null else `in`.readInt(),
			`in`.readString(),
		)

		override fun newArray(size: Int) = arrayOfNulls<Common?>(size)
	}

	companion object
	{
		@JvmField
		val CREATOR = Creator()
	}
}
