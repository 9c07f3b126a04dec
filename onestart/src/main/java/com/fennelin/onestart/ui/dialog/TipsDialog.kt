/*
 * Shows a brief icon-and-text tip that closes itself. The builder listens for its own show event
 * and then posts itself as a Runnable on the content view, with the configured delay. When the
 * Runnable runs, it dismisses the dialog if the dialog is still showing. The tip has no background
 * dimming and cannot be cancelled by the user, so the delayed run is what closes it.
 */
package com.fennelin.onestart.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.hjq.base.BaseDialog
import com.fennelin.onestart.R

/**
 * 提示对话框：图标和一句话，显示一段时间后自动关闭
 */
class TipsDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context),
        Runnable, BaseDialog.OnShowListener {

        private val iconView: ImageView? by lazy { findViewById(R.id.iv_tips_icon) }
        private val messageView: TextView? by lazy { findViewById(R.id.tv_tips_message) }

        /** 显示时长 */
        private var duration = 2000

        init {
            setContentView(R.layout.tips_dialog)
            setAnimStyle(android.R.style.Animation_Toast)
            setBackgroundDimEnabled(false)
            setCancelable(false)
            addOnShowListener(this)
        }

        fun setIcon(@DrawableRes id: Int): Builder {
            iconView?.setImageResource(id)
            return this
        }

        fun setDuration(duration: Int): Builder {
            this.duration = duration
            return this
        }

        fun setMessage(text: CharSequence?): Builder {
            messageView?.text = text
            return this
        }

        override fun onShow(dialog: BaseDialog?) {
            // 显示后延迟关闭
            contentView?.postDelayed(this, duration.toLong())
        }

        override fun run() {
            // By the time the delay has passed, the dialog may already have been dismissed.
            if (isShowing) {
                dismiss()
            }
        }
    }
}
