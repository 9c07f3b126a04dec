/*
 * Carries nine optional BleCmdInfo entries and moves them through an Android Parcel. For each
 * field, in constructor order, writeToParcel writes an int flag and then, only when the entry is
 * non-null, that entry's own parcel data. The secondary constructor reads the same sequence back,
 * so both must keep identical field order. CREATOR hands incoming parcels to that constructor.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class CarBleCmdInfo(
    val closePower: BleCmdInfo?,
    val oenPower: BleCmdInfo?,
    val closeLock: BleCmdInfo?,
    val openLock: BleCmdInfo?,
    val openTrunk: BleCmdInfo?,
    val seekCar: BleCmdInfo?,
    val openSeat: BleCmdInfo?,
    val upWindow: BleCmdInfo?,
    val downWindow: BleCmdInfo?
) : Parcelable {
    // Each entry is preceded by a presence flag: 0 for null, 1 for a written value
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0 ) null else BleCmdInfo.createFromParcel(parcel),
        if (parcel.readInt() == 0 ) null else BleCmdInfo.createFromParcel(parcel),
        if (parcel.readInt() == 0 ) null else BleCmdInfo.createFromParcel(parcel),
        if (parcel.readInt() == 0 ) null else BleCmdInfo.createFromParcel(parcel),
        if (parcel.readInt() == 0 ) null else BleCmdInfo.createFromParcel(parcel),
        if (parcel.readInt() == 0 ) null else BleCmdInfo.createFromParcel(parcel),
        if (parcel.readInt() == 0 ) null else BleCmdInfo.createFromParcel(parcel),
        if (parcel.readInt() == 0 ) null else BleCmdInfo.createFromParcel(parcel),
        if (parcel.readInt() == 0 ) null else BleCmdInfo.createFromParcel(parcel),
    ) {

    }

    /**
     * Write order must match the secondary constructor's read order exactly, or every later read
     * is shifted. For example, with closePower null and oenPower set, the parcel starts 0, 1 and
     * then oenPower's data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (closePower == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // closePower is a val, so the null check smart-casts it here and no !! is needed.
            closePower.writeToParcel(parcel, flags)
        }

        if (oenPower == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            oenPower.writeToParcel(parcel, flags)
        }

        if (closeLock == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            closeLock.writeToParcel(parcel, flags)
        }

        if (openLock == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            openLock.writeToParcel(parcel, flags)
        }

        if (openTrunk == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            openTrunk.writeToParcel(parcel, flags)
        }

        if (seekCar == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            seekCar.writeToParcel(parcel, flags)
        }

        if (openSeat == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            openSeat.writeToParcel(parcel, flags)
        }

        if (upWindow == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            upWindow.writeToParcel(parcel, flags)
        }

        if (downWindow == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // This is the last entry, and the constructor's ninth read consumes it; a new field
            // must be added in the same position in both places.
            downWindow.writeToParcel(parcel, flags)
        }
    }

    /**
     * Returns 0, which marks no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable machinery looks up the creator by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<CarBleCmdInfo> {
        override fun createFromParcel(parcel: Parcel): CarBleCmdInfo {
            return CarBleCmdInfo(parcel)
        }

        override fun newArray(size: Int): Array<CarBleCmdInfo?> {
            // Returns an array filled with nulls of the requested size.
            return arrayOfNulls(size)
        }
    }

}
