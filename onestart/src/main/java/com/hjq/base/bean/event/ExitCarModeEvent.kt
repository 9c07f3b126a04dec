package com.hjq.base.bean.event

/**
 * 退出车辆模式
 */
class ExitCarModeEvent(val mode: Int)
