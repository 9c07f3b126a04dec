/*
 * Settings screen: initView registers the click targets, initData fills the right-hand texts, and
 * onClick sends each row to another screen, a dialog or an action. Logging out goes through a
 * confirmation dialog and then a network request. When that request succeeds, the user state is
 * cleared and the register screen is opened. Clearing the cache empties Glide's memory cache on
 * the calling thread. It then clears the app cache and Glide's disk cache on the IO dispatcher,
 * and refreshes the displayed size on the main thread.
 */
package com.fennelin.onestart.ui.activity

import android.view.Gravity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.layout.SettingBar
import com.hjq.widget.view.SwitchButton
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.glide.GlideApp
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.ActivityManager
import com.fennelin.onestart.manager.CacheDataManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.other.AppConfig
import com.fennelin.onestart.http.api.LogoutApi
import com.fennelin.onestart.ui.dialog.MenuDialog
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.ui.dialog.UpdateDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call

/**
 * desc : 设置界面
 */
class SettingActivity : AppActivity(), SwitchButton.OnCheckedChangeListener {

    /**
     * The views are resolved lazily on first use, and the nullable lookups are handled with ?. at
     * every call site.
     */
    private val languageView by lazy { findViewById<SettingBar>(R.id.sb_setting_language) }
    private val phoneView by lazy { findViewById<SettingBar>(R.id.sb_setting_phone) }
    private val cleanCacheView by lazy { findViewById<SettingBar>(R.id.sb_setting_cache) }
    private val autoSwitchView by lazy { findViewById<SwitchButton>(R.id.sb_setting_switch) }

    /**
     * The activity itself is both the switch listener and the click listener, so every id listed
     * here arrives in onClick.
     */
    override fun initView() {
        autoSwitchView?.setOnCheckedChangeListener(this)

        setOnClickListener(
            R.id.sb_setting_language, R.id.sb_setting_update,
            R.id.sb_setting_phone, R.id.sb_setting_about,
            R.id.sb_setting_cache, R.id.sb_setting_auto,
            R.id.sb_setting_exit, R.id.sb_set_feedback,
            R.id.sb_set_contact, R.id.sb_set_project_set,
            R.id.sb_setting_logoff
        )
    }

    override fun initData() {
        // The cache size is read here when the screen loads and read again after a clear, so the
        // label follows the current contents.
        cleanCacheView?.setRightText(CacheDataManager.getTotalCacheSize(this))
        // The language text is fixed at load, and picking an entry from the language menu replaces
        // it with the chosen entry's text.
        languageView?.setRightText("简体中文")
        phoneView?.setRightText(UserInfoManager.getUserInfo()?.phone)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.sb_set_contact -> {
                openActivity(ContactUsActivity::class.java)
            }

            R.id.sb_set_feedback -> {
                openActivity(FeedbackActivity::class.java)
            }

            R.id.sb_set_project_set -> {
                // With CAR_NUM at zero or below, a toast is shown and onClick returns without
                // opening project settings.
                if (UserInfoManager.CAR_NUM <= 0) {
                    toastStyle("请绑定车辆后再进行操作")
                    return
                }
                openActivity(ProjectSetting1Activity::class.java)
            }

            R.id.sb_setting_logoff -> {
                openActivity(UserLogOffActivity::class.java)
            }

// reset phone
            R.id.sb_setting_phone -> {
                PhoneResetActivity.start(this)
            }

            R.id.sb_setting_about -> {
                openActivity(AboutActivity::class.java)
            }

            R.id.sb_setting_auto -> {
                // Clicking the row flips the switch to the opposite of its current state; the !!
                // throws if the switch view was not found.
                autoSwitchView?.setChecked(!autoSwitchView?.isChecked!!)
            }

            R.id.sb_setting_exit -> {
                MessageDialog.Builder(this)
                    .setTitle("确认退出登录吗?")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            onUserLogout()
                        }

                        override fun onCancel(dialog: BaseDialog?) {}
                    })
                    .show()
            }

            R.id.sb_setting_update -> {

                // The update dialog opens only when the app's version code is below 20, as a
                // non-forced update with the fixed name, log, URL and checksum given here. For
                // example, version code 15 opens the dialog, and version code 20 or above shows
                // the no-update toast.
                if (20 > AppConfig.getVersionCode()) {
                    UpdateDialog.Builder(this)
                        .setVersionName("2.0")
                        .setForceUpdate(false)
                        .setUpdateLog("修复Bug\n优化用户体验")
                        .setDownloadUrl("https://down.qq.com/qqweb/QQ_1/android_apk/Android_8.5.0.5025_537066738.apk")
                        .setFileMd5("560017dc94e8f9b65f4ca997c7feb326")
                        .show()
                } else {
                    toast(R.string.update_no_update)
                }

            }

            R.id.sb_setting_cache -> {
                // Glide requires clearMemory on the main thread and clearDiskCache off it, which
                // is why memory is cleared here and the disk is cleared inside the IO coroutine.
                GlideApp.get(this).clearMemory()

                // lifecycleScope ties the clearing job to this activity's lifecycle, so the job is
                // cancelled if the activity is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    CacheDataManager.clearAllCache(this@SettingActivity)
                    GlideApp.get(this@SettingActivity).clearDiskCache()
                    // The size is recomputed only after both clears finish and is shown back on
                    // Main, because views must be updated on the UI thread.
                    withContext(Dispatchers.Main) {
                        cleanCacheView?.setRightText(CacheDataManager.getTotalCacheSize(this@SettingActivity))
                    }
                }
            }

            R.id.sb_setting_language -> {
                MenuDialog.Builder(this)
                    .setList(intArrayOf(R.string.setting_language_simple, R.string.setting_language_complex))
                    .setListener(object : MenuDialog.OnListener<String> {
                        override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                            languageView?.setRightText(data)
                        }
                    })
                    .setGravity(Gravity.BOTTOM)
                    .setAnimStyle(AnimAction.ANIM_BOTTOM)
                    .show()
            }
            else -> {}
        }
    }

    /**
     * runOnUiThread runs requestLogout at once when already on the UI thread, and otherwise posts
     * it there.
     */
    private fun onUserLogout() {
        runOnUiThread {
            requestLogout()
        }
    }

    /**
     * The loading dialog is shown in onStart and hidden in onEnd, both on the UI thread, so it
     * covers the whole request whatever the outcome.
     */
    private fun requestLogout() {
        NetWorkManager.instance()
            .get(this, LogoutApi(), object : HttpCallback<HttpData<Void?>>(this) {
                override fun onStart(call: Call) {
                    runOnUiThread {
                        showDialog("")

                    }
                }

                override fun onEnd(call: Call) {
                    runOnUiThread {
                        hideDialog("设置-结束")
                    }

                }

                override fun onSucceed(data: HttpData<Void?>) {
                    try {
                        runOnUiThread {
                            hideDialog("设置-成功")
                            // The string passed to onUserLogout is the logout reason, recorded as
                            // an active logout.
                            UserInfoManager.onUserLogout("主动退出")
                            openActivity(RegisterActivity::class.java)
                            // The register screen is started before finishAllActivities is called
                            // with RegisterActivity's class, and that call order is kept here.
                            ActivityManager.getInstance().finishAllActivities(RegisterActivity::class.java)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(e: Exception?) {
                    // Failures get only the default HttpCallback handling, with no extra handling
                    // on this screen.
                    super.onFail(e)
                }
            })
    }

    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
        // A switch change only shows the new checked state as a toast.
        toast(checked)
    }

    override fun getLayoutId(): Int {
        return R.layout.setting_activity
    }
}
