/*
 * Forwards a pick in the car list popup to CarsInfoManager by position only, so the shown text is
 * ignored.
 */
package com.fennelin.onestart.ui.fragment

import com.hjq.base.BasePopupWindow
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.ui.popup.ListPopup

internal class ControlPopupSelectListener : ListPopup.OnListener<String> {
    override fun onSelected(popupWindow: BasePopupWindow?, position: Int, data: String) {
        CarsInfoManager.getInstance().onCarSelected(position)
    }
}
