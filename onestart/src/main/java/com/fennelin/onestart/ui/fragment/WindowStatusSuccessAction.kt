/*
 * Keeps the window up and down status values given at construction and passes them to the
 * fragment's success handler when invoked.
 */
package com.fennelin.onestart.ui.fragment

internal class WindowStatusSuccessAction(
    private val fragment: ControlFragment,
    private val windowUpStatus: Int,
    private val windowDownStatus: Int
) : () -> Unit {
    override fun invoke() {
        this.fragment.onCarWindowStatusSuccess(this.windowUpStatus, this.windowDownStatus)
    }
}
