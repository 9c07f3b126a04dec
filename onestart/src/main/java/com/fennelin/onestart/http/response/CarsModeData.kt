/*
 * Moves an optional CarsModeBean list through a Parcel. writeToParcel and Creator.createFromParcel
 * must use the same order of ints and items.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class CarsModeData(var data: ArrayList<CarsModeBean>? = null) : Parcelable
{
	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flag: Int)
	{
		// Presence flag, then the size and the items
		data?.let {
			parcel.writeInt(1)
			parcel.writeInt(it.size)
			it.forEach { item ->
				item.writeToParcel(parcel, flag)
			}
		} ?: parcel.writeInt(0)
	}

	class Creator : Parcelable.Creator<CarsModeData>
	{
		override fun createFromParcel(`in`: Parcel) = CarsModeData(
			if (`in`.readInt() == 0) null else
			{
				// A null list reads back as null and an empty list as an empty list. For example,
				// three items arrive as 1, then 3, then the three items.
				val size = `in`.readInt()
				ArrayList<CarsModeBean>(size).apply {
					repeat(size) {
						add(CarsModeBean.CREATOR.createFromParcel(`in`))
					}
				}
			}
		)

		override fun newArray(size: Int) = arrayOfNulls<CarsModeData?>(size)
	}

	companion object
	{
		@JvmField
		val CREATOR = Creator()
	}
}
