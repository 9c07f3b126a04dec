/*
 * A popup builder that uses the copy_popup layout as its content, on top of BasePopupWindow's
 * standard builder.
 */
package com.fennelin.onestart.ui.popup

import android.content.Context
import com.hjq.base.BasePopupWindow
import com.fennelin.onestart.R

class CopyPopup {

    class Builder(context: Context) : BasePopupWindow.Builder<CopyPopup.Builder>(context) {
        init {
            setContentView(R.layout.copy_popup)
        }
    }
}
