package com.hjq.base.bean.event

/**
 * 解除绑定车辆成功
 */
class RemoveCarFinishEvent(val meId: String?)
