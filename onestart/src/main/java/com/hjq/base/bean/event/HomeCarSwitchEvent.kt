package com.hjq.base.bean.event

/**
 * 首页切换了选中的车辆
 */
class HomeCarSwitchEvent(val meId: String)
