/*
 * Sets the fragment's Bluetooth status to connected, passing true as the extra argument.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.config.HomeBleState

internal suspend fun ControlFragment.updateBleConnected() {
    this.setCurrentBleStatus(HomeBleState.STATE_CONNECT_SUCCESS, true)
}
