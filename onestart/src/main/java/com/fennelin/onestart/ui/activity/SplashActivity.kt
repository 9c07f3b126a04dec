/*
 * Launch screen that marks the app as normally started. It then proceeds at once if the stored
 * flag is set, or otherwise shows the privacy dialog, whose accept callback proceeds. Proceeding
 * opens home when the user is logged in and the register page when not, then finishes this screen.
 */
package com.fennelin.onestart.ui.activity

import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.app.status.AppStatusConstant
import com.fennelin.onestart.app.status.AppStatusManager
import com.fennelin.onestart.manager.AppDataManager
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.widget.SplashPrivacyDialog

/**
 *    desc   : 启动界面：隐私协议同意后，已登录进首页，未登录进登录页
 */
class SplashActivity : AppActivity() {

    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    override fun initView() {
        // 从启动页正常进入，不是被回收后恢复
        AppStatusManager.instance.appStatus = AppStatusConstant.APP_STATUS_NORMAL
    }

    override fun initData() {
        // When the stored flag is set, the privacy dialog is skipped.
        if (AppDataManager.isShowLaunchPermission) {
            startNext()
            return
        }
        // 不同意时对话框会关闭本页面
        SplashPrivacyDialog.newInstance(this) { startNext() }
            .show(supportFragmentManager, SplashPrivacyDialog::class.java.simpleName)
    }

    private fun startNext() {
        if (UserInfoManager.hasLogin()) {
            HomeActivity.start(this)
        } else {
            openActivity(RegisterActivity::class.java)
        }
        // Finished so that pressing back on the next screen does not return here.
        finish()
    }

    override fun onBackPressed() {
        // 启动中不响应返回键
    }
}
