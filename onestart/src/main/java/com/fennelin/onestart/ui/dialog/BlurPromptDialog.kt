/*
 * Builds a message dialog with an optional title, whose background is a blurred capture taken
 * behind it. The builder sets a fixed layout and iOS-style animation, turns off dimming, and
 * registers itself as its own show listener. Chained setters supply the message and a listener.
 * create() checks the title and message and hides whichever is empty. onShow() sizes and fills the
 * blur background once layout is done, and onClick() passes the cancel and confirm taps to the
 * listener.
 */
package com.fennelin.onestart.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.fennelin.onestart.R
import com.fennelin.onestart.utils.RenderScriptBlur

class BlurPromptDialog {
    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener {
        private var listener: OnListener? = null

        private val viewMsgSpace: View? by lazy { findViewById(R.id.view_message_space) }
        private val messageView: TextView? by lazy { findViewById(R.id.tv_message_message) }

        init {
            setCustomView(R.layout.message_dialog)
            setAnimStyle(AnimAction.ANIM_IOS)
            setBackgroundDimEnabled(false)
            // The builder listens to its own show event so that onShow can build the blurred
            // background each time the dialog appears.
            addOnShowListener(this)
        }

        fun setMessage(id: Int): Builder {
            setMessage(getString(id))
            return this
        }

        fun setMessage(text: CharSequence?): Builder {
            messageView?.text = text
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Trims whitespace, so a message made only of spaces counts as empty in create().
         */
        private fun getMessageText(): String {
            return messageView?.text?.trim().toString()
        }

        override fun create(): BaseDialog {
            // 获取标题和内容
            val title = titleText
            val message = getMessageText()
            // Example: a title of "" with the message "Saved" passes this check, hides the title
            // view and keeps the message. If both are empty, an exception is thrown.
            if (title.isEmpty() && message.isEmpty()) {
                throw IllegalArgumentException("Dialog message not null")
            }
            if ("" == title) {
                titleView?.visibility = View.GONE
            }
            if ("" == message) {
                // 当消息为空时移除掉 TextView
                messageView?.visibility = View.GONE
                // 当消息为空时移除掉消息间距
                viewMsgSpace?.visibility = View.GONE
            }
            return super.create()
        }

        override fun onShow(dialog: BaseDialog?) {
            val window = dialog?.window
            try {
                // 等布局完成后截屏并模糊作为背景
                containerLayout?.post {
                    if (activity == null) return@post
                    // The blur image view is resized to the container first, so the captured
                    // bitmap and the view it fills have the same size.
                    setViewLayoutParams(mBlurImageViewBg!!, containerLayout!!.width, containerLayout!!.height)
                    val bitmap: Bitmap? =
                        RenderScriptBlur.takeScreenShot(
                            activity,
                            containerLayout!!.width,
                            containerLayout!!.height
                        )
                    RenderScriptBlur.bitmapBlur(
                        context,
                        mBlurImageViewBg,
                        window?.decorView, bitmap, 1
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun setViewLayoutParams(view: View, nWidth: Int, nHeight: Int) {
            val params: ViewGroup.LayoutParams = view.layoutParams
            // Layout params are reassigned only when the size changes, because setting them
            // requests a new layout pass.
            if (params.height != nHeight || params.width != nWidth) {
                params.width = nWidth
                params.height = nHeight
                view.layoutParams = params
            }
        }

        override fun onClick(view: View) {
            // Both buttons dismiss first and then pass the dialog to the listener. Clicks on any
            // other view id do nothing here.
            when (view.id) {
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onConfirm(dialog)
                }
            }
        }
    }

    /**
     * onCancel has an empty default body, so an implementer only has to provide onConfirm.
     */
    interface OnListener {
        /**
         * 点击确定时回调
         */
        fun onConfirm(dialog: BaseDialog)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog) {}
    }
}
