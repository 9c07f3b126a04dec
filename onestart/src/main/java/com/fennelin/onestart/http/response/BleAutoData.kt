/*
 * Writes an optional list of BleAutoStateBean to a Parcel and reads it back. An int flag first
 * marks null or present, then comes the list size, then each bean's fields in sequence. Reading
 * builds a new ArrayList in the same order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

class BleAutoData(
    var data: ArrayList<BleAutoStateBean>? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<BleAutoData> {
        override fun createFromParcel(source: Parcel): BleAutoData = BleAutoData(
            if (source.readInt() == 0) null else ArrayList<BleAutoStateBean>().apply {
                // The stored count drives the loop. A size of 0 yields an empty list, which
                // differs from null, since null is written as flag 0.
                val size = source.readInt()
                repeat(size) {
                    add(BleAutoStateBean.CREATOR.createFromParcel(source))
                }
            }
        )

        override fun newArray(size: Int): Array<BleAutoData?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            if (data == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                it.writeInt(data!!.size)
                data!!.forEach { bean ->
                    bean.writeToParcel(it, flags)
                }
            }
        }
    }
}
