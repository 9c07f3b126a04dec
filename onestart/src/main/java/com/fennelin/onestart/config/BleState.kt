package com.fennelin.onestart.config

/**
 *ble 设备当前状态
 */
enum class BleState(val value: Int) {

    /**
     *初始化
     */
    STATE_DEFAULT(-1),

    /**
     *正在配对
     */
    STATE_PAIR_ING(1),

    /**
     *配对成功
     */
    STATE_PAIR_SUCCESS(2),

    /**
     *连接服务成功，未登录
     */
    STATE_SERVICE_SUCCESS(3),

    /**
     *连接服务成功，已登录
     */
    STATE_CONNECT_SUCCESS(4),

    /**
     *连接失败
     */
    STATE_CONNECT_FAILED(5)
}
