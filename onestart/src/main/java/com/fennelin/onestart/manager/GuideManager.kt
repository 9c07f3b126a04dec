/*
 * Records in MMKV-backed flags whether the new-user guide has been seen for each mode, and builds
 * guide overlays. getOnViewInflateListener makes the callback that fills the overlay's tip text,
 * arrow and close action. getGuideView hands that callback to the GuideCaseView builder, with an
 * optional view to focus on.
 */
package com.fennelin.onestart.manager

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.fennelin.onestart.R
import com.fennelin.onestart.config.GravityPosition
import com.fennelin.onestart.config.ViewLocationInfo
import com.fennelin.onestart.utils.boolean
import com.fennelin.onestart.utils.mmkv
import com.hjq.widget.guideview.GuideCaseView
import com.hjq.widget.guideview.OnViewInflateListener

/**
 * 新手引导：每种模式的引导是否已看过，以及引导页的创建
 */
class GuideManager private constructor() {

    companion object {
        private val manager: GuideManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GuideManager() }

        @JvmStatic
        fun instance(): GuideManager = manager
    }

    /** 修车模式引导已看过 */
    var isShowRepair by mmkv.boolean()

    /** 洗车模式引导已看过 */
    var isShowClean by mmkv.boolean()

    /** 泊车模式引导已看过 */
    var isShowPark by mmkv.boolean()

    /**
     * 重新显示所有引导
     */
    fun resetAll() {
        // Clearing all three flags lets every mode's guide show again.
        isShowRepair = false
        isShowClean = false
        isShowPark = false
    }

    fun getGuideView(
        activity: Activity,
        focusView: View?,
        @LayoutRes layoutId: Int,
        listener: OnViewInflateListener
    ): GuideCaseView {
        val builder = GuideCaseView.Builder(activity)
            .customView(layoutId, listener)
            .closeOnTouch(false)
        // Without a focus view the overlay is built with no focus target.
        focusView?.let { builder.focusOn(it) }
        return builder.build()
    }

    /**
     * 引导页布局中的箭头（iv_guide_arrow）放在焦点控件的上方或下方，提示文字为 tips，
     * 点击 tv_guide_close 调用 onClose
     */
    fun getOnViewInflateListener(
        isTop: Boolean,
        @DrawableRes arrowRes: Int,
        gravity: GravityPosition,
        location: ViewLocationInfo?,
        tips: Any?,
        onClose: () -> Unit
    ): OnViewInflateListener = OnViewInflateListener { overlay ->
        val arrowView = overlay.findViewById<ImageView>(R.id.iv_guide_arrow)
        val tipsView = overlay.findViewById<TextView>(R.id.tv_guide_tips)
        overlay.findViewById<View>(R.id.tv_guide_close)?.setOnClickListener { onClose() }
        // Null tips keep the layout's own text, and any other value is shown through toString.
        tips?.let { tipsView?.text = it.toString() }
        arrowView?.setImageResource(arrowRes)
        // Without location info the arrow keeps its position from the layout.
        val info = location ?: return@OnViewInflateListener
        // Placed in post so the arrow has been laid out and its width and height are no longer
        // zero.
        arrowView?.post {
            val top = isTop || gravity == GravityPosition.TOP
            // Centres the arrow over the focus. With focusX 100, focusWidth 200 and an arrow 40
            // wide, x = 100 + 100 - 20 = 180.
            arrowView.x = info.focusX + info.focusWidth / 2f - arrowView.width / 2f
            // Above the focus, the arrow's bottom edge sits at focusY; below it, its top edge sits
            // at focusY + focusHeight. With focusY 500, focusHeight 80 and an arrow 30 tall, y is
            // 470 above or 580 below.
            arrowView.y = if (top) info.focusY - arrowView.height else info.focusY + info.focusHeight
        }
    }
}
