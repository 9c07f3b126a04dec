package com.hjq.base.bean.event

/**
 * 打开车辆模式
 */
class OpenCarModeEvent(val mode: Int)
