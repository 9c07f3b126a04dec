/*
 * Holds seven integer settings passed to the constructor and two distances set after construction,
 * and moves all nine across an Android Parcel. writeToParcel writes them as plain ints, and
 * CREATOR rebuilds the object from the first seven, then fills in the two distances.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class BleDistanceBean(
    var bleDistance: Int,
    var unlockMode: Int,
    var lockMode: Int,
    var openTrunkMode: Int,
    var seekCarMode: Int,
    var upWindow: Int,
    var downWindow: Int
): Parcelable {
    /** car/getBle 返回的开锁、关锁距离 */
    var unlockDistance: Int = 0
    /**
     * Both distances are declared in the class body, so the data class's equals, hashCode,
     * toString and copy ignore them, and copy() starts them at 0 again.
     */
    var lockDistance: Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BleDistanceBean> {
            override fun createFromParcel(parcel: Parcel): BleDistanceBean {
                return BleDistanceBean(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                ).apply {
                    // apply runs after the constructor has consumed seven ints, so these reads
                    // take the eighth and ninth values written.
                    unlockDistance = parcel.readInt()
                    lockDistance = parcel.readInt()
                }
            }

            override fun newArray(size: Int): Array<BleDistanceBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the order that createFromParcel reads back, so any added
     * or reordered field has to change on both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bleDistance)
        parcel.writeInt(unlockMode)
        parcel.writeInt(lockMode)
        parcel.writeInt(openTrunkMode)
        parcel.writeInt(seekCarMode)
        parcel.writeInt(upWindow)
        parcel.writeInt(downWindow)
        parcel.writeInt(unlockDistance)
        parcel.writeInt(lockDistance)
    }

}
