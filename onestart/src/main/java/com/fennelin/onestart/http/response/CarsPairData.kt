/*
 * Moves an optional BlePairStateBean list through a Parcel, with the same flag, size and item
 * layout in writeToParcel that Creator.createFromParcel reads.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class CarsPairData(var data: MutableList<BlePairStateBean>? = null) : Parcelable
{
	override fun describeContents() = 0
	override fun writeToParcel(parcel: Parcel, flag: Int)
	{
		// Presence flag, then the size and the items
		data?.let {
			parcel.writeInt(1)
			parcel.writeInt(it.size)
			it.forEach { bean ->
				bean.writeToParcel(parcel, flag)
			}
		} ?: parcel.writeInt(0)
	}

	class Creator : Parcelable.Creator<CarsPairData>
	{
		override fun createFromParcel(`in`: Parcel) = CarsPairData(
			if (`in`.readInt() == 0) null else
			{
				val size = `in`.readInt()
				// Whatever MutableList type was written comes back as an ArrayList. A null list
				// returns null, while an empty list returns an empty list.
				ArrayList<BlePairStateBean>(size).apply {
					repeat(size) {
						add(BlePairStateBean.CREATOR.createFromParcel(`in`))
					}
				}
			}
		)

		override fun newArray(size: Int) = arrayOfNulls<CarsPairData?>(size)
	}

	companion object
	{
		@JvmField
		val CREATOR = Creator()
	}
}
