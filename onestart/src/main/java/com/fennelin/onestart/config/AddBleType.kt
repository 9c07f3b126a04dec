/*
 * Entry points for adding a BLE device, each with an integer code, -1 for default.
 */
package com.fennelin.onestart.config

enum class AddBleType (val value:Int) {
    /**
     * 默认配置
     */
    TYPE_DEFAULT(-1),

    /**
     * 添加设备入口
     */
    TYPE_ADD_CAR(1),

    /**
     * 配对异常界面
     */
    TYPE_PAIR_NORMAL(2)
}
