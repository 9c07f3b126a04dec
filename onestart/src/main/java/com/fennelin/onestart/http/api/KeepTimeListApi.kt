/*
 * Request to car/auth-renewal-record-list with signing headers; Bean holds orderNo, meId and three
 * nullable Long values: createTime, oldTime and newTime.
 */
package com.fennelin.onestart.http.api

//延长授权时间记录
class KeepTimeListApi:BaseHeaderApi() {
    override fun getRequestApi(): String = "car/auth-renewal-record-list"

    class Bean (val orderNo: String? = null,
                val meId: String? = null,
                val createTime: Long? = null,
                val oldTime: Long? = null,
                val newTime: Long? = null)
}
