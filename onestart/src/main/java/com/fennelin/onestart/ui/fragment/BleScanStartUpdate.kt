/*
 * Shows the connecting status as soon as a Bluetooth scan starts.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.config.HomeBleState

internal suspend fun ControlFragment.updateBleScanStart() {
    this.setCurrentBleStatus(HomeBleState.STATE_CONNECT_ING)
}
