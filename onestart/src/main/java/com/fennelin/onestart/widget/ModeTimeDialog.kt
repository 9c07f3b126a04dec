/*
 * Lets the user pick a delay in minutes from a bottom sheet and hands it back through a callback.
 * Callers chain setMinuteValue and setCallBack before the dialog is shown. initView then reads the
 * start value once, and the reduce and add buttons step curMinuteNum by 10 within 10 to 180. OK
 * passes the current value to the callback and closes the dialog.
 */
package com.fennelin.onestart.widget

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.hjq.base.action.AnimAction
import com.fennelin.onestart.R
import com.fennelin.onestart.app.BaseDialogFragment

class ModeTimeDialog : BaseDialogFragment() {

    private var callback: ((Int) -> Unit)? = null
    /**
     * Start value set by setMinuteValue; zero or a negative number means the default of 30 is used
     * instead.
     */
    private var mMinuteValue: Int = 0
    private val tvTimeDisplay: TextView? by lazy { findViewById(R.id.tv_time_display) }

    /**
     * This is the value shown and returned on OK; every change goes through settingMinute, so the
     * text and the number always match.
     */
    private var curMinuteNum = 30

    override fun getLayoutId(): Int = R.layout.dialog_fragment_mode_time

    override fun init() {
        // 设置背景样式
        setStyle(STYLE_NO_TITLE, R.style.PublicBottomDialog)
        setCancelable(true)
    }

    override fun settingWindow(window: Window) {
        window.attributes = window.attributes.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(AnimAction.ANIM_BOTTOM)
    }

    override fun initView(view: View) {
        setOnClickListener(
            R.id.dialog_btn_cancel,
            R.id.dialog_btn_ok,
            R.id.btn_time_reduce,
            R.id.btn_time_add
        )

        if (mMinuteValue > 0) {
            settingMinute(mMinuteValue)
        } else {
            settingMinute(30)
        }
    }

    private fun settingMinute(num: Int) {
        curMinuteNum = num
        tvTimeDisplay?.text = "${num}分钟后"
    }

    fun setMinuteValue(num: Int): ModeTimeDialog {
        mMinuteValue = num
        return this
    }

    fun setCallBack(callback: ((Int) -> Unit)? = null): ModeTimeDialog {
        this.callback = callback
        return this
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.dialog_btn_cancel -> {
                dismiss()
            }

            R.id.dialog_btn_ok -> {
                // With no callback set, OK does nothing and the dialog stays open.
                callback?.let {
                    it(curMinuteNum)
                    dismiss()
                }
            }

            R.id.btn_time_reduce -> {
                val newNum = curMinuteNum - 10
                // Steps that would go below 10 are ignored: 30 gives 20, then 10, and then it
                // stays at 10.
                if (newNum < 10) return
                settingMinute(newNum)
            }

            R.id.btn_time_add -> {
                val newNum = curMinuteNum + 10
                if (newNum > 180) return
                settingMinute(newNum)
            }
        }

    }
}
