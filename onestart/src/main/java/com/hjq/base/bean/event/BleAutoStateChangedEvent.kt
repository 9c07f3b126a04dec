package com.hjq.base.bean.event

/**
 * 蓝牙自动开关状态变化
 */
class BleAutoStateChangedEvent
