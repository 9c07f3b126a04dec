/*
 * A single shared listener that ignores the success flag it is given.
 */
package com.fennelin.onestart.ui.fragment

internal object InitViewNoOpListener : (Boolean) -> Unit {
    override fun invoke(success: Boolean) = Unit
}
