/*
 * A success screen whose title and message depend on an integer type passed in the intent. A
 * caller uses start() to put the type extra and launch it. initView reads the type back and fills
 * the screen, and the button press then closes it.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.hjq.shape.view.ShapeButton
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity

class CommonSuccessActivity : AppActivity() {
    private var mSuccessType = 0

    private val tvInfo: TextView? by lazy { findViewById<TextView>(R.id.tv_success_info) }
    private val btnGotIt: ShapeButton? by lazy { findViewById<ShapeButton>(R.id.btn_got_it) }


    override fun getLayoutId(): Int {
        return R.layout.activity_common_success
    }

    override fun initView() {
        // A result of 0 means no known type, so the screen finishes at once without drawing
        // anything.
        mSuccessType = getInt(INTENT_NAME)
        if (mSuccessType == 0) {
            finish()
            return
        }
        // Non-zero types other than these two keep the layout's default title and text.
        when (mSuccessType) {
            INTENT_SUCCESS_BIND_QR -> {
                setTitle("绑定二维码")
                tvInfo?.text = "绑定成功"
            }
            INTENT_SUCCESS_LOG_OFF -> {
                setTitle("注销账号")
                tvInfo?.text = "注销成功"
            }
        }
        setOnClickListener(R.id.btn_got_it)

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_got_it -> {
                // Both known types just finish, and any other type leaves the screen open when the
                // button is pressed.
                when (mSuccessType) {
                    INTENT_SUCCESS_BIND_QR -> finish()
                    INTENT_SUCCESS_LOG_OFF -> finish()
                }
            }
        }
    }

    override fun initData() {
    }


    companion object {
        const val INTENT_SUCCESS_BIND_QR = 1
        const val INTENT_SUCCESS_LOG_OFF = 99

        /**
         * The extra key shared by start() and initView(), so that both sides read and write the
         * same value.
         */
        private const val INTENT_NAME = "success_type"

        fun start(context: Context, type: Int) {
            val intent = Intent(context, CommonSuccessActivity::class.java)
            intent.putExtra(INTENT_NAME, type)
            context.startActivity(intent)
        }
    }
}
