/*
 * Carries a QR code string and an optional nested WxAppBean between Android components through a
 * Parcel, writing and reading the fields in one fixed order.
 */
package com.fennelin.onestart.http.response

import android.os.Parcel
import android.os.Parcelable

data class ShareParamBean(val qrCode: String? = null, val wxApp: WxAppBean? = null): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qrCode)
        // A 0 or 1 flag comes before the nested object so the reader knows whether to parse it,
        // and createFromParcel checks that same flag.
        if (wxApp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            wxApp.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareParamBean> {
        override fun createFromParcel(parcel: Parcel): ShareParamBean {
            return ShareParamBean(
                parcel.readString(),
                if (parcel.readInt() == 0) null else WxAppBean.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ShareParamBean?> {
            return arrayOfNulls(size)
        }
    }
}
