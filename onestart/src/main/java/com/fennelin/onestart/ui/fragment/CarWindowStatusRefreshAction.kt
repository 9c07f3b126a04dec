/*
 * A callable that asks the fragment to fetch the car window status again.
 */
package com.fennelin.onestart.ui.fragment

internal class CarWindowStatusRefreshAction(
    private val fragment: ControlFragment
) : () -> Unit {
    override fun invoke() {
        this.fragment.getCarWindowStatus()
    }
}
