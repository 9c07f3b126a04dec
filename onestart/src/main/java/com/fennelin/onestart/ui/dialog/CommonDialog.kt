/*
 * Generic builder for dialogs with a title, a slot for custom content, and cancel and confirm
 * buttons, meant to be subclassed with B as the concrete builder type so every setter returns the
 * subclass for chaining. The init block inflates the shared layout, sets the animation, and routes
 * cancel and confirm clicks to the builder's click handling. Subclasses add their content through
 * setCustomView, handle the button clicks themselves, and call autoDismiss so the dialog closes
 * only while auto-dismiss is on.
 */
package com.fennelin.onestart.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.fennelin.onestart.R

/**
 * 项目通用 Dialog 框架：标题、自定义内容、取消和确定按钮
 */
class CommonDialog {

    /**
     * The unchecked casts of this to B hold only while each subclass passes itself as B, as
     * MessageDialog.Builder does.
     */
    @Suppress("UNCHECKED_CAST")
    open class Builder<B : Builder<B>>(context: Context) : BaseDialog.Builder<B>(context) {

        /**
         * When false, button clicks leave the dialog open and the caller decides when to close it.
         */
        private var autoDismiss = true

        val containerLayout: ViewGroup? by lazy { findViewById(R.id.ll_ui_container) }
        val mBlurImageViewBg: ImageView? by lazy { findViewById(R.id.iv_ui_blur_bg) }
        val titleView: TextView? by lazy { findViewById(R.id.tv_ui_title) }
        private val customLayout: ViewGroup? by lazy { findViewById(R.id.ll_ui_custom) }
        private val cancelView: TextView? by lazy { findViewById(R.id.tv_ui_cancel) }
        private val lineView: View? by lazy { findViewById(R.id.v_ui_line) }
        private val confirmView: TextView? by lazy { findViewById(R.id.tv_ui_confirm) }

        /** 标题文字，没有标题时为空字符串 */
        val titleText: String
            get() = titleView?.text?.toString() ?: ""

        init {
            // This must come first, because the lazy view lookups above resolve against this
            // layout on first access, and setOnClickListener below triggers that access.
            setContentView(R.layout.ui_dialog)
            setAnimStyle(AnimAction.ANIM_IOS)
            setOnClickListener(cancelView, confirmView)
        }

        fun setCustomView(@LayoutRes id: Int): B {
            // The layout is inflated against a throwaway FrameLayout without attaching, so its
            // root layout params are read but the view has no parent when it goes into the custom
            // slot.
            return setCustomView(LayoutInflater.from(context).inflate(id, FrameLayout(context), false))
        }

        fun setCustomView(view: View): B {
            // Each call appends another view to the slot; earlier custom views are not removed.
            customLayout?.addView(view)
            return this as B
        }

        fun setTitle(text: CharSequence?): B {
            titleView?.text = text
            return this as B
        }

        fun setCancel(@StringRes id: Int): B {
            return setCancel(getString(id))
        }

        fun setCancel(text: CharSequence?): B {
            cancelView?.text = text
            // 没有取消文字时只留确定按钮
            val visibility = if (text == null || "" == text.toString()) View.GONE else View.VISIBLE
            cancelView?.visibility = visibility
            lineView?.visibility = visibility
            return this as B
        }

        fun setConfirm(@StringRes id: Int): B {
            return setConfirm(getString(id))
        }

        fun setConfirm(text: CharSequence?): B {
            confirmView?.text = text
            return this as B
        }

        fun setAutoDismiss(dismiss: Boolean): B {
            autoDismiss = dismiss
            return this as B
        }

        /**
         * Subclasses call this from their click handling before they notify their listener.
         */
        fun autoDismiss() {
            if (autoDismiss) {
                dismiss()
            }
        }
    }
}
