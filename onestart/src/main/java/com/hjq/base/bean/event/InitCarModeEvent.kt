package com.hjq.base.bean.event

/**
 * 车辆模式状态数据刷新
 */
class InitCarModeEvent
