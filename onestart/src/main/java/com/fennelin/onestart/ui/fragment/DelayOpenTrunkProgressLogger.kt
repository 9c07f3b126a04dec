/*
 * Logs each tick of the trunk-delay countdown with the time string it is given.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.utils.AppLogUtil

internal object DelayOpenTrunkProgressLogger : (String) -> Unit {
    override fun invoke(time: String) {
        AppLogUtil.i("---后备箱间隔倒计时进行中" + time)
    }
}
