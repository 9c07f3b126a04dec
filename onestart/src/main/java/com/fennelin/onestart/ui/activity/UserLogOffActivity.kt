/*
 * Lets a logged-in user cancel their account. initView turns away a missing user or a phone
 * shorter than four characters, then greets the user by the phone's last four digits. Tapping
 * btn_log_off opens a confirm dialog, and its UserLogOffOnListener calls requestSignOff on
 * confirm. A successful SignOffApi post logs the user out through gotoRegister, which opens
 * RegisterActivity and clears the other activities.
 */
package com.fennelin.onestart.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.SignOffApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.http.response.MessageBean
import com.fennelin.onestart.manager.ActivityManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.ui.dialog.MessageDialog
import okhttp3.Call
import java.util.HashMap

class UserLogOffActivity : AppActivity() {

    private val tvLogOffInfo: TextView? by lazy {
        findViewById(R.id.tv_log_off_info)
    }

    override fun getLayoutId(): Int = R.layout.activity_user_log_off

    override fun initView() {
        // 判断用户是否已经登录啦
        val userInfo = UserInfoManager.getUserInfo()
        if (userInfo == null) {
            finish()
            return
        }
        var tempPhone = userInfo.phone
        if (tempPhone.isNullOrEmpty()) {
            toast("用户数据未获取, 请尝试重新登录(1)")
            finish()
            return
        }
        // The length check keeps the substring below in range, and each failure shows a numbered
        // toast so the two cases can be told apart before the activity finishes.
        if (tempPhone.length < 4) {
            toast("用户数据未获取, 请尝试重新登录(2)")
            finish()
            return
        }
        tvLogOffInfo?.apply {
            // Takes the last four characters, so "12345678" gives "5678".
            val phoneCut = tempPhone.substring(tempPhone.length - 4, tempPhone.length)
            val content = "尊敬的手机尾号" + phoneCut + "用户"
            text = content
        }
        // Only btn_log_off is wired here, so onClick handles just that id.
        setOnClickListener(R.id.btn_log_off)
    }

    override fun initData() {
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_log_off -> {
                // 弹框提示
                val dialog = MessageDialog.Builder(this)
                    .setTitle("是否注销账号?")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(UserLogOffOnListener(this))
                    .show()
                return
            }
        }
    }

    /**
     * 跳转到登录页
     */
    internal fun gotoRegister() {
        // Local logout runs first. RegisterActivity then starts with bundle_key_sign_off set to
        // true, and only after that are the other activities finished, with RegisterActivity's
        // class passed to finishAllActivities.
        UserInfoManager.onUserLogout("注销账号成功")
        val intent = Intent(this, RegisterActivity::class.java)
        intent.putExtra("bundle_key_sign_off", true)
        startActivity(intent)
        // 关闭之前所有的页面
        ActivityManager.getInstance().finishAllActivities(RegisterActivity::class.java)
    }

    /**
     * 请求注销用户
     */
    internal fun requestSignOff() {
        // Returns silently with no logged-in user. The account is identified by its user id under
        // "id".
        UserInfoManager.getUserInfo() ?: return

        val params = HashMap<String, Any?>()
        // The fetched user info only guards the call, and the value sent comes from
        // UserInfoManager.USER_ID.
        params["id"] = UserInfoManager.USER_ID
        NetWorkManager.instance().post(
            this,
            params,
            SignOffApi(),
            object :
                HttpCallback<HttpData<CommonList<MessageBean>>>(this) {
                override fun onStart(call: Call?) {
                    // The loading dialog opened here is closed in onEnd.
                    showDialog("注销账户")
                }

                override fun onEnd(call: Call?) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<CommonList<MessageBean>>?) {
                    try {
                        // The reply body is never read, so success alone triggers the logout,
                        // which is skipped if the activity was destroyed while the request ran.
                        if (isDestroyed) {
                            return
                        }
                        gotoRegister()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }
}
