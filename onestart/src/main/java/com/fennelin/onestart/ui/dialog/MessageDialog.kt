/*
 * Builds a message dialog on top of CommonDialog.Builder by placing a message layout in the custom
 * slot. Its setters fill the message text, its gravity and the listener. At create time, the title
 * and message areas whose text is empty are hidden, so text must be set before create. Confirm and
 * cancel clicks first apply auto-dismiss and then notify the listener.
 */
package com.fennelin.onestart.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.hjq.base.BaseDialog
import com.fennelin.onestart.R

/**
 * 消息对话框：标题、消息、取消和确定
 */
class MessageDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private var listener: OnListener? = null

        private val viewMsgSpace: View? by lazy { findViewById(R.id.view_message_space) }
        private val messageView: TextView? by lazy { findViewById(R.id.tv_message_message) }

        init {
            // The lazy message views above live in this layout, so they must not be read before
            // this call.
            setCustomView(R.layout.message_dialog)
        }

        fun setMessage(@StringRes id: Int): Builder {
            return setMessage(getString(id))
        }

        fun setMessage(text: CharSequence?): Builder {
            messageView?.text = text
            return this
        }

        fun setMessageGravity(gravity: Int): Builder {
            messageView?.gravity = gravity
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun create(): BaseDialog {
            // A title that was never set, or was set to empty text, is removed so that no blank
            // row remains.
            if ("" == titleText) {
                titleView?.visibility = View.GONE
            }
            // The elvis fallback treats a missing view or null text as empty.
            if ("" == messageView?.text?.toString() ?: "") {
                // 只有标题时去掉消息和它上面的间距
                messageView?.visibility = View.GONE
                viewMsgSpace?.visibility = View.GONE
            }
            return super.create()
        }

        override fun onClick(view: View) {
            // Buttons are matched by id because they come from the shared layout that
            // CommonDialog.Builder set up.
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onConfirm(dialog)
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }
    }

    interface OnListener {

        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog?)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
