/*
 * Holds one Bluetooth pairing record of three nullable strings and flattens it to a Parcel, both
 * alone and as an element of BleConnectedData's list.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

/**
 * 蓝牙配对状态实体类
 */
class BleConnectStateBean(val meid: String? = null,var mac: String? = "",val broadcastMac: String? = "") :
    Parcelable {

    /**
     * Writes meid, mac and broadcastMac in that order; createFromParcel reads them back by
     * position, so reordering either side swaps fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(meid)
        parcel.writeString(mac)
        parcel.writeString(broadcastMac)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BleConnectStateBean> {
        /**
         * BleConnectedData calls this directly for each element, so it must consume exactly the
         * three strings written above.
         */
        override fun createFromParcel(source: Parcel): BleConnectStateBean =
            BleConnectStateBean(
                source.readString(),
                source.readString(),
                source.readString()
            )


        override fun newArray(size: Int): Array<BleConnectStateBean?> = arrayOfNulls(size)

    }

}
