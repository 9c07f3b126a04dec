/*
 * Integer command-type codes: 1 for control events, 2 for BLE verification.
 */
package com.fennelin.onestart.config

object BleControlConfig {

    /**
     * 控制事件
     * */
    const val cmdTypeControl = 1

    /**
     * ble 验证
     */
    const val cmdTypeVerify = 2
}
