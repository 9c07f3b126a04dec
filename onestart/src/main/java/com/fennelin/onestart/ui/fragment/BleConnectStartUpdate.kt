/*
 * Sets the fragment's Bluetooth status to connecting when a connection attempt starts.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.config.HomeBleState

internal suspend fun ControlFragment.updateBleConnectStart() {
    this.setCurrentBleStatus(HomeBleState.STATE_CONNECT_ING)
}
