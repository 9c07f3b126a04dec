/*
 * Sets the fragment's Bluetooth status to unconnected, passing true as the extra argument.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.config.HomeBleState

internal suspend fun ControlFragment.updateBleDisConnected() {
    this.setCurrentBleStatus(HomeBleState.STATE_UN_CONNECT, true)
}
