/*
 * Callbacks for BLE events: scan start and end, connection start, successful connect and
 * disconnect.
 */
package com.fennelin.onestart.ble

interface OnBleConnectListener {
    /**
     * ble连接成功
     */
    fun onBleConnect()

    /**
     * ble连接断开
     */
    fun onBleDisConnect()

    /**
     * 开始连接ble
     */
    fun onBleConnectStart()

    /**
     * 开始扫描ble
     */
    fun onBleScanStart()

    fun onBleScanEnd()
}
