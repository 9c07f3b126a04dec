package com.fennelin.onestart.http.response

/**
 * @ClassName: BleInfo
 * <p>
 * @Description:蓝牙 数据信息
 */
data class BleInfo(
    var name: String?,
    var connectState: Int?
)
