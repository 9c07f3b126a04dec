/*
 * Carries an authorization record whose fields are all nullable, and writes it to and reads it
 * from a Parcel. Strings go through writeString, which records null by itself. Each nullable Long
 * and the nested ShareParamBean get an int presence flag first: 0 for null, 1 for a value that
 * follows. createFromParcel reads in exactly the write order, so adding, removing or reordering a
 * field needs the same change on both sides.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class AuthDetailBean(
    val meId: String? = null,
    val orderNo: String? = null,
    val plateNum: String? = null,
    val authStartTime: Long? = null,
    val authEndTime: Long? = null,
    val authCode: String? = null,
    val remark: String? = null,
    val createTime: Long? = null,
    val enableTime: Long? = null,
    val revokeTime: Long? = null,
    val carName: String? = null,
    val shareParam: ShareParamBean? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AuthDetailBean> {
        /**
         * Kotlin evaluates these positional arguments left to right, so the reads follow
         * constructor order; a flag of 0 for authStartTime gives null and consumes no long,
         * leaving authEndTime's flag next.
         */
        override fun createFromParcel(source: Parcel): AuthDetailBean = AuthDetailBean(
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) null else source.readLong(),
            if (source.readInt() == 0) null else source.readLong(),
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) null else source.readLong(),
            if (source.readInt() == 0) null else source.readLong(),
            if (source.readInt() == 0) null else source.readLong(),
            source.readString(),
            if (source.readInt() == 0) null else ShareParamBean.CREATOR.createFromParcel(source)
        )

        override fun newArray(size: Int): Array<AuthDetailBean?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(meId)
        writeString(orderNo)
        writeString(plateNum)
        // The val is smart-cast to Long in the else branch; the same flag-then-value pattern
        // repeats for every nullable Long below.
        if (authStartTime == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(authStartTime)
        }
        if (authEndTime == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(authEndTime)
        }
        writeString(authCode)
        writeString(remark)
        if (createTime == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(createTime)
        }
        if (enableTime == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(enableTime)
        }
        if (revokeTime == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(revokeTime)
        }
        writeString(carName)
        // After a flag of 1, whatever ShareParamBean.writeToParcel emits follows inline, and
        // createFromParcel reads it back at the same point through ShareParamBean.CREATOR.
        if (shareParam == null) {
            writeInt(0)
        } else {
            writeInt(1)
            shareParam.writeToParcel(dest, flags)
        }
    }
}
