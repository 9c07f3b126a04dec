/*
 * Holds one message record and makes it Parcelable, so it can be passed between Android
 * components. writeToParcel and Creator must keep the same field order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class MessageBean(
	var msgId: String, var msgTypeName: String?, var content: String?,
	var createTime: Long?, var isRead: Int?
) : Parcelable
{
	// Only exactly 1 counts as read; a null isRead or any other value reports unread.
	fun isReadMethod(): Boolean = isRead == 1
	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flag: Int) = with(parcel)
	{
		writeString(msgId)
		writeString(msgTypeName)
		writeString(content)
		// Presence flag, then the value
		createTime?.let {
			writeInt(1)
			writeLong(it)
		} ?: writeInt(0)
		isRead?.let {
			writeInt(1)
			writeInt(it)
		} ?: writeInt(0)
	}

	class Creator : Parcelable.Creator<MessageBean>
	{
		/**
		 * Reads in exactly the order writeToParcel writes. A 0 flag gives null and no value
		 * follows it.
		 */
		override fun createFromParcel(`in`: Parcel) = MessageBean(
			`in`.readString()!!, `in`.readString(), `in`.readString(),
			if (`in`.readInt() == 0) null else `in`.readLong(),
			if (`in`.readInt() == 0) null else `in`.readInt()
		)

		override fun newArray(size: Int) = arrayOfNulls<MessageBean?>(size)
	}

	companion object
	{
		// @JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
		@JvmField
		val CREATOR = Creator()
	}
}
