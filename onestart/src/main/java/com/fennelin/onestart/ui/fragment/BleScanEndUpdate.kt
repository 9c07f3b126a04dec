/*
 * When a scan ends, takes the fragment's Bluetooth status from BleConnectManager: connected is
 * checked before connecting, and anything else counts as unconnected.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.config.HomeBleState
import com.fennelin.onestart.utils.AppLogUtil

internal suspend fun ControlFragment.updateBleScanEnd() {
    // With no car selected, the status is left unchanged.
    if (this.curSelectBean == null) {
        return
    } else if (BleConnectManager.getInstance().isConnected()) {
        this.setCurrentBleStatus(HomeBleState.STATE_CONNECT_SUCCESS)
    } else if (BleConnectManager.getInstance().isConnecting()) {
        this.setCurrentBleStatus(HomeBleState.STATE_CONNECT_ING)
    } else {
        AppLogUtil.i("设置蓝牙未连接位置====4444444")
        this.setCurrentBleStatus(HomeBleState.STATE_UN_CONNECT)
    }
}
