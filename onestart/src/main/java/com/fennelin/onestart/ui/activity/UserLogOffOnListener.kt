/*
 * Routes the log-off confirmation dialog's buttons: confirm calls the activity's requestSignOff,
 * and cancel does nothing.
 */
package com.fennelin.onestart.ui.activity

import com.hjq.base.BaseDialog
import com.fennelin.onestart.ui.dialog.MessageDialog

class UserLogOffOnListener(private var activity: UserLogOffActivity) : MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        activity.requestSignOff()
    }

    override fun onCancel(dialog: BaseDialog?) {

    }
}
