/*
 * Dismiss listener for the control popup, and it does nothing when the popup closes.
 */
package com.fennelin.onestart.ui.fragment

import com.hjq.base.BasePopupWindow

internal class ControlPopupDismissListener : BasePopupWindow.OnDismissListener {
    override fun onDismiss(popupWindow: BasePopupWindow) {
    }
}
