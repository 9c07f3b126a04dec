/*
 * Presents an app update prompt with the version name, a change log, and update and close buttons;
 * it can hide the close button to force the update. Tapping update opens the stored download URL
 * through an ACTION_VIEW intent. The dialog then closes only if the close button is visible, so a
 * forced update stays on screen. The dialog is not cancellable, which leaves its buttons as the
 * way out.
 */
package com.fennelin.onestart.ui.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.fennelin.onestart.R

/**
 * 升级对话框：版本名、更新内容，立即更新交给系统下载安装包
 */
class UpdateDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        private val nameView: TextView? by lazy { findViewById(R.id.tv_update_name) }
        private val logView: TextView? by lazy { findViewById(R.id.tv_update_content) }
        private val updateView: TextView? by lazy { findViewById(R.id.tv_update_update) }
        private val closeView: TextView? by lazy { findViewById(R.id.tv_update_close) }

        /** 下载地址 */
        private var downloadUrl: String? = null

        init {
            setContentView(R.layout.update_dialog)
            setAnimStyle(AnimAction.ANIM_BOTTOM)
            setCancelable(false)
            setOnClickListener(updateView, closeView)
        }

        fun setVersionName(name: CharSequence?): Builder {
            nameView?.text = name
            return this
        }

        fun setUpdateLog(text: CharSequence?): Builder {
            logView?.text = text
            // Only null hides the log; an empty string still shows the view.
            logView?.visibility = if (text == null) View.GONE else View.VISIBLE
            return this
        }

        /**
         * 强制更新时不能关闭
         */
        fun setForceUpdate(force: Boolean): Builder {
            // The close button's visibility also decides whether the dialog dismisses after update
            // is tapped.
            closeView?.visibility = if (force) View.GONE else View.VISIBLE
            return this
        }

        fun setDownloadUrl(url: String?): Builder {
            downloadUrl = url
            return this
        }

        fun setFileMd5(md5: String?): Builder {
            return this
        }

        override fun onClick(view: View) {
            if (view === closeView) {
                dismiss()
            } else if (view === updateView) {
                // With no URL stored, the tap does nothing and the dialog stays open.
                val url = downloadUrl ?: return
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                // During a forced update the close button is hidden, so the prompt stays up after
                // the download starts.
                if (closeView?.visibility == View.VISIBLE) {
                    dismiss()
                }
            }
        }
    }
}
