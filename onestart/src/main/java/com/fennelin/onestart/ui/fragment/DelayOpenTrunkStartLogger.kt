/*
 * Logs the car id when its trunk-delay countdown starts, and the coroutine scope passed in is
 * ignored.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.utils.AppLogUtil

import kotlinx.coroutines.CoroutineScope

internal class DelayOpenTrunkStartLogger(private val carMeId: String) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        AppLogUtil.i("---后备箱间隔倒计时开始" + this.carMeId)
    }
}
