package com.hjq.base.bean.event

/**
 * 刷新授权列表，type 为刷新的原因（发送方传入），接收方读 actionMode
 */
class RefreshAuthListEvent(type: Int) {
    val actionMode: Int = type
}
