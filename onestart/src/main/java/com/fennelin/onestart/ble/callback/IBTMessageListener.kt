package com.fennelin.onestart.ble.callback

/**
 * 小毛球回调
 */
interface IBTMessageListener {
    /**
     * 发送小毛球指令回调
     * @param success Boolean 是否发送成功
     * @param errorMsg String 发送失败回调信息。
     * @param cmdNetMessage String 发送给后台的指令
     * @param cmdTips String 发送的指令提示
     */
    fun onBleSendMessageEnd(
        success: Boolean,
        errorMsg: String = "",
        cmdNetMessage: String,
        cmdTips: String
    )

}
