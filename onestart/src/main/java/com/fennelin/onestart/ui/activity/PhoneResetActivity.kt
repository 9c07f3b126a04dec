/*
 * Runs a two-step phone number change in one activity, which is launched once per step. In the
 * first step (end step false), the current number from UserInfoManager is shown locked. An SMS
 * code is sent for it, and the entered code is posted to VerifyOldPhoneApi. A non-empty verifyCode
 * in that reply relaunches the activity with end step true. In the second step, the user types a
 * new number and requests a code for it, then verifyCode, the SMS code and the new number are
 * posted to ModifyPhoneApi, and a success dialog follows. The two intent extras written by start
 * are the only state carried from one step to the next.
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.http.listener.HttpCallback
import com.hjq.toast.Toaster
import com.hjq.widget.view.CountdownView
import com.hjq.widget.view.RegexEditText
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.GetCodeApi
import com.fennelin.onestart.http.api.ModifyPhoneApi
import com.fennelin.onestart.http.api.RegisterApi
import com.fennelin.onestart.http.api.VerifyOldPhoneApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.ActivityManager
import com.fennelin.onestart.manager.InputTextManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.ui.dialog.TipsDialog
import okhttp3.Call

/**
 *    desc   : 手机号
 */
class PhoneResetActivity : AppActivity(), TextView.OnEditorActionListener {
    private val tvPhoneTitle: TextView? by lazy { findViewById(R.id.tv_modify_phone_title) }
    private val phoneView: RegexEditText? by lazy { findViewById(R.id.et_modify_phone) }
    private val codeView: EditText? by lazy { findViewById(R.id.et_modify_code) }
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cv_register_countdown) }
    private val commitView: Button? by lazy { findViewById(R.id.btn_phone_modify_commit) }
    /**
     * Selects which step this instance runs: false is the old-number check, true is the new-number
     * submission. It decides the behaviour of initData, onClick and the countdown.
     */
    private var intentIsEndStep = false //是否是第二步
    /**
     * Token returned by the first step's VerifyOldPhoneApi reply. It is read only in the second
     * step, where it is sent back as verifyCode.
     */
    private var intentVerifyCode: String? = null

    override fun getLayoutId(): Int {
        return R.layout.phone_reset_activity
    }

    override fun initView() {
        // Both values are read with the same keys that start() writes into the intent.
        intentVerifyCode = getString(INTENT_KEY_VERIFY_CODE)
        intentIsEndStep = getBoolean(INTENT_KEY_END_STEP)
        setOnClickListener(countdownView, commitView)
        codeView?.setOnEditorActionListener(this)

        //输入框都有内容后才启用提交按钮
        commitView?.let {
            InputTextManager.with(this)
                .addView(phoneView)
                .addView(codeView)
                .setMain(it)
                .build()
        }
    }

    override fun initData() {
        if (intentIsEndStep) {
            // The second step cannot submit without the token. A plain start(context) passes the
            // default "" and therefore closes the screen here.
            if (intentVerifyCode.isNullOrEmpty()) {
                toast("页面传值Code为空")
                finish()
                return
            }
            tvPhoneTitle?.text = "新手机号"
            commitView?.text = "完成"

        } else {
            // Filters are cleared before setText, so the stored number goes in without the field's
            // input filters cutting it. If there is no user info, the field is left empty and
            // still disabled.
            phoneView?.clearFilters()
            phoneView?.setText(UserInfoManager.getUserInfo()?.phone ?: "")
            phoneView?.isEnabled = false
            tvPhoneTitle?.text = "原手机号"
            commitView?.text = "下一步"
        }
    }

    override fun onClick(view: View) {
        when (view) {
            countdownView -> {
                // Only the second step checks the typed number before asking for a code. The first
                // step sends for the stored number, and sendCodeFromOld sends no telephone field.
                if (intentIsEndStep) {
                    // 请求验证码
                    if (phoneView?.getText().toString().length != 11) {
                        phoneView?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                        toast(R.string.common_phone_input_error)
                        return
                    }
                    sendCodeFromNew()
                } else {
                    sendCodeFromOld()
                }
            }
            commitView -> {
                // Any entry whose text is not exactly 11 characters is rejected with a shake, for
                // example a 10-character number.
                if (phoneView?.getText().toString().length != 11) {
                    phoneView?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    toast(R.string.common_phone_input_error)
                    return
                }
                // The code must match the length in the sms_code_length resource exactly. A
                // shorter or longer code stops here before any request.
                if (codeView?.getText().toString().length != resources.getInteger(R.integer.sms_code_length)) {
                    Toaster.show(R.string.common_code_error_hint)
                    return
                }

                // The keyboard is hidden before the request. The step flag then picks which API is
                // called.
                hideKeyboard(currentFocus)
                if (intentIsEndStep) confirmFromNew()
                else confirmFromOld()
            }
        }
    }

    //请求验证码
    private fun sendCodeFromOld() {
        val map = HashMap<String, Any?>()
        // Only the scene is sent here, with no telephone, unlike sendCodeFromNew.
        map["scene"] = "verifyChangePhone"
        NetWorkManager.instance()
            .post(this, map, GetCodeApi(), object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(data: HttpData<Any>) {
                    toast(R.string.common_code_send_hint)
                    // The countdown starts only after a successful send, so a failed request
                    // leaves the countdown view clickable for a retry.
                    countdownView?.start()
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }

    //请求验证码
    private fun sendCodeFromNew() {
        val map = HashMap<String, Any?>()
        map["scene"] = "changePhone"
        map["telephone"] = phoneView?.getText().toString()
        NetWorkManager.instance()
            .post(this, map, GetCodeApi(), object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(data: HttpData<Any>) {
                    toast(R.string.common_code_send_hint)
                    countdownView?.start()
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }

    //第一步
    private fun confirmFromOld() {
        val map = HashMap<String, Any?>()
        map["smsCode"] = codeView?.getText().toString()
        NetWorkManager.instance()
            .post(this, map, VerifyOldPhoneApi(), object : HttpCallback<HttpData<VerifyOldPhoneApi.Bean>>(this) {
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<VerifyOldPhoneApi.Bean>) {
                    val data1 = data.getData()
                    if (data1 == null) {
                        toast("请求失败(data为空)")
                        return
                    }
                    val verifyCode = data1.verifyCode
                    // A null body or an empty verifyCode ends here with a toast. The second step
                    // is never opened without its token.
                    if (verifyCode.isNullOrEmpty()) {
                        toast("请求失败(verifyCode为空)")
                        return
                    }
                    runOnUiThread {
                        // Opens a new instance as the second step. This first-step instance is not
                        // finished here and stays underneath.
                        start(this@PhoneResetActivity, verifyCode, true)
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }

    //第二步
    private fun confirmFromNew() {
        val map = HashMap<String, Any?>()
        map["verifyCode"] = intentVerifyCode
        map["smsCode"] = codeView?.getText().toString()
        // Key spelled NewTelephone as the request expects. The value is the text typed in the
        // second step.
        map["NewTelephone"] = phoneView?.getText().toString()
        NetWorkManager.instance()
            .post(this, map, ModifyPhoneApi(), object : HttpCallback<HttpData<RegisterApi.Bean>>(this) {
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<RegisterApi.Bean>) {
                    runOnUiThread {
                        // The dialog shows for 1000 ms. Its dismiss listener runs the cleanup, so
                        // cleanup waits until the dialog closes.
                        TipsDialog.Builder(this@PhoneResetActivity)
                            .setIcon(R.drawable.tips_finish_ic)
                            .setMessage("成功")
                            .setDuration(1000)
                            .addOnDismissListener(object : BaseDialog.OnDismissListener {
                                override fun onDismiss(dialog: BaseDialog) {
                                    // Passes this activity's class to
                                    // ActivityManager.finishActivityMultiple after the change
                                    // succeeds, leaving both step screens to that manager.
                                    ActivityManager.getInstance().finishActivityMultiple(PhoneResetActivity::class.java)
                                }
                            })
                            .show()
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
    }

    /**
     * Pressing Done on the code field runs the same path as tapping the commit button. This
     * happens only while the button is enabled, which InputTextManager ties to both fields having
     * text.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 触发提交按钮的点击事件
            if (commitView != null && commitView!!.isEnabled) {
                onClick(commitView!!)
                return true
            }
        }
        // Other IME actions, or a disabled button, return false so the default editor handling
        // still applies.
        return false
    }

    companion object {

        private const val INTENT_KEY_VERIFY_CODE = "verify_code"
        private const val INTENT_KEY_END_STEP = "end_step"

        /**
         * Defaults give the first step: an empty code and end false. The second step is started
         * from confirmFromOld with the real token and true.
         */
        fun start(context: Context, verifyCode: String = "", end: Boolean = false) {
            val intent = Intent(context, PhoneResetActivity::class.java)
            intent.putExtra(INTENT_KEY_VERIFY_CODE, verifyCode)
            intent.putExtra(INTENT_KEY_END_STEP, end)
            context.startActivity(intent)
        }
    }

}
