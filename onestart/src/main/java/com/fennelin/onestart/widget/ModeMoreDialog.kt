/*
 * Shows a dialog that fills the whole window, centered, with a title text and a confirm view whose
 * clicks go to onClick. init sets the style and lets the user cancel it. initView fills in the
 * title and registers the click. settingWindow sizes the window and picks the show animation.
 */
package com.fennelin.onestart.widget

import android.graphics.Bitmap
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.hjq.base.action.AnimAction
import com.fennelin.onestart.R
import com.fennelin.onestart.app.BaseDialogFragment

class ModeMoreDialog : BaseDialogFragment() {

    private var tempBitmap: Bitmap? = null


    /**
     * Each view is looked up on first use and then cached by lazy, even when the lookup returns
     * null, so it must not be read before the layout is inflated.
     */
    private val tvTitle: TextView? by lazy { findViewById(R.id.tv_ui_title) }
    private val btnConfirm: View? by lazy { findViewById(R.id.tv_ui_confirm) }
    private val ivWechatQr: ImageView? by lazy { findViewById(R.id.iv_wechat_qr) }


    override fun getLayoutId(): Int = R.layout.dialog_wechat_qr

    override fun init() {
        // 设置背景样式
        setStyle(STYLE_NO_TITLE, R.style.PublicDialogNoAnim)
        // 设置成外层是否可以点击
        setCancelable(true)
    }

    override fun initView(view: View) {
        tvTitle?.text = "请使用微信扫一扫"
        setOnClickListener(btnConfirm)
    }

    override fun settingWindow(window: Window) {
        // 强制满宽度设置
        window.attributes = window.attributes.apply {
            width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            height = android.view.ViewGroup.LayoutParams.MATCH_PARENT  // ← 强制高度
        }
        // 确保对话框居中显示
        window.setGravity(android.view.Gravity.CENTER)

        // 弹窗动画
        window.setWindowAnimations(AnimAction.ANIM_IOS)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_ui_confirm -> {
            }

        }

    }
}
