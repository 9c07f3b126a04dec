/*
 * A lazily created, lock-guarded single instance of a class with no members.
 */
package com.fennelin.onestart.manager

import kotlin.LazyThreadSafetyMode

/**
 * desc   : 车辆蓝牙相关模式设置
 */
class CarBleStateManager {

    companion object {

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CarBleStateManager() }
    }



}
