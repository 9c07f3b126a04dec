/*
 * Shows the about screen and sends each registered tap to its own action. One tap opens the update
 * log and another starts a version check. The user and privacy taps open BrowserActivity only when
 * AppConfig returns a non-empty URL. Tapping the app name increments a counter, and the seventh
 * tap resets it, calls GuideManager.resetAll and shows a build-info dialog. initView must register
 * all five view ids, or their taps never reach onClick.
 */
package com.fennelin.onestart.ui.activity

import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.hjq.base.BaseDialog
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.GuideManager
import com.fennelin.onestart.other.AppConfig
import com.fennelin.onestart.ui.dialog.MessageDialog

/**
 *    desc   : 关于界面
 */
class AboutActivity : AppActivity() {
    /**
     * Counts app-name taps since the last dialog. Each new activity instance starts at 0, and the
     * dialog appears on every seventh tap: 7, 14, 21.
     */
    private var clickCount: Int = 0

    private val tvVersion: TextView? by lazy {
        findViewById(R.id.tv_about_version)
    }

    override fun getLayoutId(): Int {
        return R.layout.about_activity
    }

    override fun initView() {
        // The version text is a fixed string and is not read from the package.
        tvVersion?.text = "V1.0.0"
        setOnClickListener(
            R.id.sb_about_version_log,
            R.id.sb_about_check_version,
            R.id.btn_about_user,
            R.id.btn_about_privacy,
            R.id.tv_app_name
        )
    }

    override fun initData() {}


    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.sb_about_version_log -> {
                openActivity(UpdateLogActivity::class.java)
            }
            R.id.sb_about_check_version -> {
                ApiRequestManager.instance()
                    .requestAppVersion(
                        this,
                        this, {

                            // Only a result of -1 produces the "already latest" toast. Other
                            // values get no message here.
                            if (it == -1) {
                                toastStyle("当前是最新版本")
                            }

                        },
                        true
                    )

            }
            R.id.btn_about_user -> {
                val userUrl = AppConfig.getUserUrl()
                // An empty URL makes the tap do nothing.
                if (userUrl.isNotEmpty())
                    BrowserActivity.start(this, userUrl)
            }

            R.id.btn_about_privacy -> {
                val privacyUrl = AppConfig.getPrivacyUrl()
                if (privacyUrl.isNotEmpty())
                    BrowserActivity.start(this, privacyUrl)
            }
            R.id.tv_app_name -> {
                clickCount++
                if (clickCount == 7) {
                    clickCount = 0
                    val debugInfo = StringBuilder().apply {
                        append("LOG_ENABLE: false\n")
                        append("包名: com.fennelin.onestart\n")
                        append("编译版本: release\n")
                        append("当前环境: https://api.app.example/\n")
                        // The push registration ID is read each time the dialog text is built.
                        append("推送ID: ${JPushInterface.getRegistrationID(this@AboutActivity)}")
                    }.toString()

                    // Guide state is cleared every time the hidden dialog is triggered, before the
                    // dialog is shown.
                    GuideManager.instance().resetAll()
                    // The dialog has no cancel button, and back or an outside touch does not close
                    // it. The listener adds no action to either button.
                    MessageDialog.Builder(this)
                        .setTitle("")
                        .setMessage(debugInfo)
                        .setConfirm(getString(R.string.common_confirm))
                        .setCancel(null)
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onCancel(dialog: BaseDialog?) {

                            }

                            override fun onConfirm(dialog: BaseDialog?) {
                            }
                        }).show()
                }
            }
        }
    }

}
