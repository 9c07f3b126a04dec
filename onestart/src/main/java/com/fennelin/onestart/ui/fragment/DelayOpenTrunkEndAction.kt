/*
 * Runs when one car's trunk-delay countdown finishes. It sets that car's status slot 2 to false in
 * CarStatusManager, then redraws the car image from slot 1, but only if that car is still
 * selected.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.manager.CarStatusManager
import com.fennelin.onestart.utils.AppLogUtil

internal class DelayOpenTrunkEndAction(
    private val carMeId: String,
    private val fragment: ControlFragment
) : () -> Unit {
    override fun invoke() {
        AppLogUtil.i("---后备箱间隔倒计时结束" + this.carMeId)
        // The slot is reset even if another car is now selected, so the value does not stay set.
        CarStatusManager.getInstance().setCarBleStatus(this.carMeId, 2, false)
        val curBean = fragment.curSelectBean
        // Only refresh the car image when the countdown belongs to the selected car
        if (curBean?.meid == this.carMeId) {
            val bleStatus = CarStatusManager.getInstance().getCarBleStatus(this.carMeId, 1)
            fragment.switchCarImage(bleStatus, false)
        }
    }
}
