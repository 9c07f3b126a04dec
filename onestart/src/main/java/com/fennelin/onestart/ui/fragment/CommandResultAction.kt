/*
 * Reports the outcome of a car command. It logs the fragment's open state and the result, then
 * calls exactly one of the fragment's success or failure handlers.
 */
package com.fennelin.onestart.ui.fragment

import com.fennelin.onestart.utils.AppLogUtil

internal class CommandResultAction(
    private val fragment: ControlFragment,
    private val success: Boolean
) : () -> Unit {
    override fun invoke() {
        AppLogUtil.i("指令控制结束curCarIsOpen=" + this.fragment.curCarIsOpen + ", success==" + this.success)
        if (this.success) {
            this.fragment.onSendCmdSuccess()
        } else {
            this.fragment.onSendCmdFailed()
        }
    }
}
