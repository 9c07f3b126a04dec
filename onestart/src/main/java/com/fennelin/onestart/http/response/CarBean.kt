/*
 * Describes one car with its Bluetooth, position and authorization data, and CacheCarsInfo parcels
 * lists of it. writeToParcel and CREATOR walk the sixteen fields in the same fixed sequence.
 * Strings are written directly, and each nullable number or nested command object is preceded by a
 * 1 or 0 presence flag. blePairState and bleAutoState are the only mutable fields.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

class CarBean(val meid: String? = null,
              val brandName: String? = null,
              val serieName: String? = null,
              val plateNumShed: String? = null,
              val createTime: Long? = null,
              val carType: Int? = null,
              val bleMac: String? = null,
              var blePairState: Int? = null,
              val carCmd: CarBleCmdInfo? = null,
              var bleAutoState: Int? = null,
              val location: String? = null,
              val longitude: Int? = null,
              val latitude: Int? = null,
              val authStartTime: Long? = null, //授权开始时间

              val authEndTime: Long? = null,//授权结束时间
              val specificMode: Int? = null,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(meid)
            writeString(brandName)
            writeString(serieName)
            writeString(plateNumShed)

            // createTime is written as a long after its flag, so CREATOR must read it with
            // readLong. Reading an int here instead would shift every later field.
            createTime?.let {
                writeInt(1)
                writeLong(it)
            }?: writeInt(0)

            carType?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
            writeString(bleMac)

            blePairState?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            // The nested command object writes its contents into this same parcel right after the
            // flag, with no class name. CREATOR therefore reads it back by calling
            // CarBleCmdInfo.CREATOR directly.
            carCmd?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)

            bleAutoState?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            writeString(location)

            longitude?.let {
                writeInt(1)
                writeInt(it)
            }?: writeInt(0)
            latitude?.let {
                writeInt(1)
                writeInt(it)
            }?: writeInt(0)
            authStartTime?.let {
                writeInt(1)
                writeLong(it)
            }?: writeInt(0)    // 标记要读Long还是null
            authEndTime?.let {
                writeInt(1)
                writeLong(it)
            }?: writeInt(0)
            // specificMode is last on both sides. A field added after it must be written at the
            // end here and read as the final argument in CREATOR.
            specificMode?.let {
                writeInt(1)
                writeInt(it)
            }?: writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CarBean> {
            // Kotlin evaluates the arguments left to right, so each flag read is followed at once
            // by its value read. A flag of 0 yields null and consumes nothing more. For example, a
            // null carType writes only 0, so the next read is bleMac's string.
            override fun createFromParcel(parcel: Parcel): CarBean {
                return CarBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    // 先读取1个从 writeToParcel 写入的 表明有没有null的整数   再去读取具体数据
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else CarBleCmdInfo.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<CarBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
