/*
 * Shows a waiting dialog, without dim or cancel, whose background is a blurred capture of the
 * screen behind it. The Builder inflates the layout and registers itself as its own show listener.
 * When the dialog shows, onShow posts work to the root view so its measured size is known. It then
 * sizes the background image to that size and passes a screenshot of the same size to
 * RenderScriptBlur.
 */
package com.fennelin.onestart.ui.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.fennelin.onestart.R
import com.fennelin.onestart.utils.RenderScriptBlur

class WaitDialog {
    class Builder(context: Context) : BaseDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener {

        /**
         * Lazy lookups run findViewById only on first access, which comes after init has set the
         * content view.
         */
        private val iconView: View? by lazy { findViewById<View>(R.id.iv_wait_icon) }
        private val messageView: TextView? by lazy { findViewById<TextView>(R.id.tv_wait_message) }
        private val rootView: View? by lazy { findViewById<View>(R.id.dialog_wait_root) }
        private val contentViewBg: ImageView? by lazy { findViewById<ImageView>(R.id.dialog_wait_bg) }

        init {
            setContentView(R.layout.wait_dialog)
            setAnimStyle(android.R.style.Animation_Toast)
            setBackgroundDimEnabled(false)
            setCancelable(false)
            // Registering in init means every dialog built here runs the blur in onShow.
            addOnShowListener(this)
        }

        fun setMessage(id: Int): Builder {
            return setMessage(getString(id))
        }

        fun setMessage(text: CharSequence?): Builder {
            // Null or empty text clears the message but leaves its visibility as it was.
            if (text == null || text.isEmpty()) {
                messageView?.text = ""
            } else {
                messageView?.text = text
                messageView?.visibility = if (text == null) View.GONE else View.VISIBLE
            }
            return this
        }

        override fun create(): BaseDialog {
            return super.create()
        }

        override fun show() {
            super.show()
        }


        override fun onShow(dialog: BaseDialog?) {
            val window = dialog?.window
            try {
                // Once laid out, size the background to the root view and fill it with a blurred screenshot
                rootView?.post {
                    // The posted block can run after the activity has gone, so it returns without
                    // touching views.
                    if (activity == null) return@post
                    // Running inside post lets the root view's width and height hold laid-out
                    // values rather than zero.
                    setViewLayoutParams(contentViewBg!!, rootView!!.width, rootView!!.height)
                    RenderScriptBlur.bitmapBlur(
                        context,
                        contentViewBg,
                        window?.decorView,
                        RenderScriptBlur.takeScreenShot(activity, rootView!!.width, rootView!!.height),
                        1
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Layout params are reassigned only when the size differs, so an unchanged size requests
         * no new layout.
         */
        private fun setViewLayoutParams(view: View, nWidth: Int, nHeight: Int) {
            val lp = view.layoutParams
            if (lp.height != nHeight || lp.width != nWidth) {
                lp.width = nWidth
                lp.height = nHeight
                view.layoutParams = lp
            }
        }

    }
}
