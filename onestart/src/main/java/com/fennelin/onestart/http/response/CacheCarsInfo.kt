/*
 * Wraps an optional list of CarBean as one Parcelable. Each car is written with writeParcelable
 * and read back with readParcelable, which calls CarBean's own parcel code.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

class CacheCarsInfo(
    var carList: List<CarBean>? = null,
) :  Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // The layout is a flag (0 for a null list), then the size, then each car. An empty
            // list writes 1 and 0, so it reads back as an empty list, not as null.
            carList?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { item ->
                    writeParcelable(item, flags)

                }
            }?: writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CacheCarsInfo> {
            override fun createFromParcel(parcel: Parcel): CacheCarsInfo {
                return CacheCarsInfo(
                    if (parcel.readInt() == 0) null else {
                        //获取集合大小
                        val size = parcel.readInt()
                        ArrayList<CarBean>(size).apply {
                            for (i in 0 until size) {
                                // readParcelable needs a class loader to find CarBean's CREATOR,
                                // and this passes the loader that loaded CacheCarsInfo.
                                add(parcel.readParcelable<CarBean>(CacheCarsInfo::class.java.classLoader))
                            }
                        }
                    },
                )
            }

            override fun newArray(size: Int): Array<CacheCarsInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
