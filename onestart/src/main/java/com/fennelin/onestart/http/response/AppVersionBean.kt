/*
 * Wraps one AndroidBean and parcels it by handing the Parcel straight to that bean, so the wrapper
 * adds nothing of its own to the Parcel and reading is the bean's own read.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class AppVersionBean constructor(var android: AndroidBean) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AppVersionBean> {
        override fun createFromParcel(source: Parcel): AppVersionBean =
            AppVersionBean(AndroidBean.CREATOR.createFromParcel(source))

        override fun newArray(size: Int): Array<AppVersionBean?> =
            arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        android.writeToParcel(dest, flags)
    }
}
