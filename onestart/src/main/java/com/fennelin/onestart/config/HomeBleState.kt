/*
 * BLE progress from unpaired through unconnected and connecting to connected, coded 1 to 4, with
 * STATE_DEFAULT as -1.
 */
package com.fennelin.onestart.config

enum class HomeBleState(val value: Int) {
    STATE_DEFAULT(-1),

    /**
     *未配对
     */
    STATE_UN_PAIR(1),

    /**
     *未连接
     */
    STATE_UN_CONNECT(2),

    /**
     *正在连接
     */
    STATE_CONNECT_ING(3),

    /**
     *连接成功
     */
    STATE_CONNECT_SUCCESS(4)
}
