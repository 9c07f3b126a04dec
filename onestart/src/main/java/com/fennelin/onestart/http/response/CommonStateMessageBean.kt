/*
 * Has the same fields and Parcel layout as CommonMessageBean: a nullable message string followed
 * by an int state.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class CommonStateMessageBean(var message: String?, var state: Int) : Parcelable
{
	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flag: Int) = with(parcel)
	{
		writeString(message)
		writeInt(state)
	}

	class Creator : Parcelable.Creator<CommonStateMessageBean>
	{
		/**
		 * Reads message, then state. Swapping the order in either method would misread every later
		 * value.
		 */
		override fun createFromParcel(`in`: Parcel) = CommonStateMessageBean(
			`in`.readString(), `in`.readInt()
		)

		override fun newArray(size: Int) = arrayOfNulls<CommonStateMessageBean?>(size)
	}

	companion object
	{
		@JvmField
		val CREATOR = Creator()
	}
}
