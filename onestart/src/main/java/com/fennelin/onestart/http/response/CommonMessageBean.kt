/*
 * Parcels a nullable message and an int state, and Creator.createFromParcel reads them back in the
 * same order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class CommonMessageBean(var message: String?, var state: Int) : Parcelable
{
	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flag: Int) = with(parcel)
	{
		writeString(message)
		// state is non-null, so it is written without the presence flag that Common uses for sex.
		writeInt(state)
	}

	class Creator : Parcelable.Creator<CommonMessageBean>
	{
		override fun createFromParcel(`in`: Parcel) = CommonMessageBean(
			`in`.readString(), `in`.readInt()
		)

		override fun newArray(size: Int) = arrayOfNulls<CommonMessageBean?>(size)
	}

	companion object
	{
		@JvmField
		val CREATOR = Creator()
	}
}
