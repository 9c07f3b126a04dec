/*
 * Request to car/car-detail, with signing headers, whose Bean is Parcelable so it can travel in
 * Android bundles and intents. writeToParcel and CREATOR must handle the eleven fields in the same
 * order, and carType is the only field that is not a String.
 */
package com.fennelin.onestart.http.api

import android.os.Parcel
import android.os.Parcelable

class CarDetailApi : BaseHeaderApi() {

    override fun getRequestApi(): String = "car/car-detail"

    /**
     * Every field is nullable and defaults to null, so Bean() is a valid empty value.
     */
    class Bean(
        val meid: String? = null,
        val carType: Int? = null,
        val carNumber: String? = null,
        val brandName: String? = null,
        val serieName: String? = null,
        val carPic: String? = null,
        val totalMiles: String? = null,
        val fuelConsumption: String? = null,
        val oilRemaining: String? = null,
        val longitude: String? = null,
        val latitude: String? = null

    ) :Parcelable{
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Bean> {
                // Reads the fields back in the order writeToParcel wrote them; any mismatch would
                // shift each later value into the wrong field.
                override fun createFromParcel(parcel: Parcel): Bean {
                    return Bean(
                        parcel.readString(),
                        // 先读是否存在的标记，再读实际值
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<Bean?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(meid)
            // writeInt cannot carry null, so a presence flag goes first. A carType of 3 writes 1
            // and then 3, while null writes only 0, and the reader returns null when it sees 0.
            if (carType == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(carType)
            }
            parcel.writeString(carNumber)
            parcel.writeString(brandName)
            parcel.writeString(serieName)
            parcel.writeString(carPic)
            parcel.writeString(totalMiles)
            parcel.writeString(fuelConsumption)
            parcel.writeString(oilRemaining)
            parcel.writeString(longitude)
            parcel.writeString(latitude)
        }
    }

}
