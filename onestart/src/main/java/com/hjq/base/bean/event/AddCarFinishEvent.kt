package com.hjq.base.bean.event

/**
 * 添加车辆成功
 */
class AddCarFinishEvent
