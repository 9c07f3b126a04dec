/*
 * A FrameLayout that lays a centred hint, an icon above a text, over its other children for
 * loading, empty or error states. The hint is added on the first show and after that is only
 * toggled between visible and gone. A tap anywhere on the hint calls the retry listener, if one is
 * set.
 */
package com.fennelin.onestart.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 状态布局（加载中、空数据、请求出错），点击提示可重试
 */
class StatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val hintLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
    }
    private val iconView = ImageView(context)
    private val textView = TextView(context).apply { gravity = Gravity.CENTER }
    private var listener: OnRetryListener? = null

    init {
        hintLayout.addView(iconView)
        hintLayout.addView(textView)
        // Inside the lambda, this is the StatusLayout, not the view that was clicked.
        hintLayout.setOnClickListener { listener?.onRetry(this) }
    }

    /**
     * 显示提示，覆盖在其他内容之上
     */
    fun show() {
        if (hintLayout.parent == null) {
            // Added last and at full size, so it covers the children already inflated from XML.
            addView(hintLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        // Raises the hint again above any children added after the first show.
        hintLayout.bringToFront()
        hintLayout.visibility = VISIBLE
    }

    fun hide() {
        hintLayout.visibility = GONE
    }

    /**
     * Returns false before the first show, because the hint has no parent yet.
     */
    fun isShow(): Boolean = hintLayout.parent != null && hintLayout.visibility == VISIBLE

    fun setIcon(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
        // A null drawable collapses the icon, so the text is centred alone.
        iconView.visibility = if (drawable == null) GONE else VISIBLE
    }

    fun setHint(text: CharSequence?) {
        textView.text = text ?: ""
    }

    fun setOnRetryListener(listener: OnRetryListener?) {
        this.listener = listener
    }

    interface OnRetryListener {
        fun onRetry(layout: StatusLayout)
    }
}
