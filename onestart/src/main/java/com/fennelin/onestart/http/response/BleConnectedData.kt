/*
 * Wraps an optional list of pairing records as a Parcelable, keeping a null list distinct from an
 * empty one.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

/**
 * 蓝牙配对的状态数据
 */
class BleConnectedData(var data: ArrayList<BleConnectStateBean>? = null):Parcelable {

    /**
     * Layout is int 0 for a null list, or int 1, the size, then each record's three strings
     * inline; two records give 1, 2 and six strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(data==null)
            parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(data!!.size)
            data!!.forEach {
                it.writeToParcel(parcel,flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BleConnectedData> {
        override fun createFromParcel(source: Parcel): BleConnectedData {
            var list:ArrayList<BleConnectStateBean>?=null
            if (source.readInt()==0)
                list=null
            else {
                val size = source.readInt()
                list = ArrayList<BleConnectStateBean>(size).apply {
                    repeat(size){
                        // Reads each record in place, relying on the element creator consuming
                        // exactly what its writeToParcel wrote.
                        add(BleConnectStateBean.CREATOR.createFromParcel(source))
                    }
                }
            }
            return BleConnectedData(list)
        }


        override fun newArray(size: Int): Array<BleConnectedData?> = arrayOfNulls(size)

    }
}
