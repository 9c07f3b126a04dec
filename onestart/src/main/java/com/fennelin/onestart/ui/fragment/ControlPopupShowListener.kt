/*
 * Show listener for the control popup, and it takes no action when the popup appears.
 */
package com.fennelin.onestart.ui.fragment

import com.hjq.base.BasePopupWindow

internal class ControlPopupShowListener : BasePopupWindow.OnShowListener {
    override fun onShow(popupWindow: BasePopupWindow) {
    }
}
