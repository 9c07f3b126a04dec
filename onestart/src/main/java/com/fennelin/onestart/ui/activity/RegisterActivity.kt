/*
 * Runs phone-and-SMS-code sign-up: it checks the phone and code fields, asks the server for a
 * code, then chains requests so each success starts the next. Commit sends a token request, then a
 * user-info request. If the returned profile has no name, a non-cancelable dialog collects name
 * and gender and posts them before login completes. The fetched profile is kept in tempUserInfo
 * between the info request and the update, so the edited values can be merged into it. The commit
 * SubmitButton shows shared progress: each request's start shows progress, failures show an error
 * after a one-second delay, and success waits two seconds in total before opening the home screen.
 */
package com.fennelin.onestart.ui.activity

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.http.listener.HttpCallback
import com.hjq.widget.view.CountdownView
import com.hjq.widget.view.SubmitButton
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.GetCodeApi
import com.fennelin.onestart.http.api.RegisterApi
import com.fennelin.onestart.http.api.UpdateUserApi
import com.fennelin.onestart.http.api.UserInfoApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.UserInfo
import com.fennelin.onestart.manager.ApiRequestManager
import com.fennelin.onestart.manager.InputTextManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.other.AppConfig
import com.fennelin.onestart.ui.fragment.MineFragment
import okhttp3.Call
import java.lang.Exception

/**
 *    desc   : 注册界面
 */
class RegisterActivity : AppActivity(), TextView.OnEditorActionListener {

    /** 手机号输入框  */
    private val phoneView: EditText? by lazy { findViewById(R.id.et_register_phone) }

    /** 验证码发送  */
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cv_register_countdown) }

    /** 验证码输入  */
    private val codeView: EditText? by lazy { findViewById(R.id.et_register_code) }

    /** 注册按钮  */
    val commitView: SubmitButton? by lazy { findViewById(R.id.btn_register_commit) }
    /**
     * The checkbox must be checked before commit proceeds, and tvAgreement shows the clickable
     * agreement text built in initView.
     */
    private val checkBoxAgreement: AppCompatCheckBox? by lazy { findViewById(R.id.checkbox_agreement) }
    private val tvAgreement: TextView? by lazy { findViewById(R.id.tv_agreement) }

    /**
     * Profile from the user-info request, kept so requestUpdateUserInfo can write name and sex
     * into it before passing it to loginSuccess; null until that request returns data.
     */
    var tempUserInfo: UserInfo? = null
    /**
     * Callback contract with a success hook taking phone and password; onCancel has an empty
     * default body, so implementers need only override onSucceed.
     */
    interface OnRegisterListener {

        /** 注册成功回调  */
        fun onSucceed(phone: String, password: String)

        /** 取消注册回调  */
        fun onCancel() {}
    }

    override fun getLayoutId(): Int {
        return R.layout.register_activity
    }

    override fun initView() {
        // Both views route to onClick below, which tells them apart by reference.
        setOnClickListener(countdownView, commitView)
        // Lets the keyboard's Done action on the code field submit, through onEditorAction.
        codeView?.setOnEditorActionListener(this)

        // 给这个 View 设置沉浸
        ImmersionBar.setTitleBar(this, findViewById<View>(R.id.tv_register_title))

        // 验证码登录
        commitView?.let {
            // Hands the commit button to InputTextManager together with the phone and code fields;
            // onEditorAction later relies on the button's enabled state.
            InputTextManager.with(this)
                    .addView(phoneView)
                    .addView(codeView)
                    .setMain(it)
                    .build()
        }


        // Two clickable ranges are cut from this 13-character text: the first runs from index 0 up
        // to the "和" at index 6, covering the first bracketed title, and the second from index 7
        // to 13, the end of the string.
        var textStr = "《用户协议》和《隐私政策》"
        val style = SpannableString(textStr)
        // Opens the URL from AppConfig.getUserUrl in BrowserActivity; an empty URL makes the tap
        // do nothing.
        style.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = AppConfig.getUserUrl()
                if (url.isNotEmpty()) {
                    BrowserActivity.start(this@RegisterActivity, url)
                }
            }

            // Overrides the default link look so the span draws in the white color resource with
            // no underline or shadow.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // 去掉蓝色部分
                ds.color = ContextCompat.getColor(this@RegisterActivity, R.color.white)
                // 去掉下划线
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, textStr.indexOf("《用户协议》", 0), textStr.indexOf("和", 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Same styling as the first span, but opens AppConfig.getPrivacyUrl.
        style.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = AppConfig.getPrivacyUrl()
                if (url.isNotEmpty()) {
                    BrowserActivity.start(this@RegisterActivity, url)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                //去掉蓝色部分
                ds.color = ContextCompat.getColor(this@RegisterActivity, R.color.white)
                //去掉下划线
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, textStr.indexOf("《隐私政策》", 0), 13, 0)
        tvAgreement?.text = style
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tvAgreement?.movementMethod = LinkMovementMethod.getInstance()

        // Asks for the app version; the callback given here has an empty body, so this screen does
        // nothing with the result.
        ApiRequestManager.instance().requestAppVersion(this, this, {

        })
    }

    override fun initData() {
        // Prefills the phone field with the phone held in UserInfoManager when one exists.
        if (UserInfoManager.USER_PHONE.isNotEmpty()) {
            phoneView?.setText(UserInfoManager.USER_PHONE)
        }

        // 是否从登出的流程
        val signOff = getBoolean("bundle_key_sign_off", false)
        // When the launching intent carries the sign-off flag as true, CommonSuccessActivity opens
        // at once with 99; an absent flag defaults to false.
        if (signOff) {
            CommonSuccessActivity.start(this, 99)
        }
    }

    override fun onClick(view: View) {
        // Any phone text whose length is not exactly 11 characters is rejected with a shake and a
        // toast before a request is made; for example, a 10-digit entry never reaches the server.
        if (view === countdownView) {

            // 发送验证码
            if (phoneView?.text.toString().length != 11) {

                // 抖动动画
                phoneView?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                toast(R.string.common_phone_input_error)
                return
            }

            // The code request sends the phone text as typed and a fixed scene value "login"; the
            // countdown starts only after the server reports success, so a failed send does not
            // start it.
            val map: HashMap<String, Any> = HashMap()
            map["scene"] = "login"
            map["telephone"] = phoneView?.text.toString()
            NetWorkManager.instance().post(this, map, GetCodeApi(), object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(data: HttpData<Any>) {
                    toast(R.string.common_code_send_hint)
                    countdownView?.start()
                }

                // Defers to HttpCallback's default failure handling with nothing added.
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }
            })
        } else if (view === commitView) {

            // 校验手机号和验证码是否合法
            if (phoneView?.text.toString().length != 11) {
                phoneView?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                // Each rejected check shakes the offending field, shows the button's error state
                // for 1000 ms and returns before any request.
                commitView?.showError(1000)
                toast(R.string.common_phone_input_error)
                return
            }
            // The code must match the length in the sms_code_length integer resource exactly.
            if (codeView?.text.toString().length != resources.getInteger(R.integer.sms_code_length)) {
                codeView?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                commitView?.showError(1000)
                toast(R.string.common_code_error_hint)
                return
            }

            // Compared with false rather than negated, so a missing checkbox view (null) lets this
            // check pass.
            if (checkBoxAgreement?.isChecked == false) {
                commitView?.showError(1000)
                toast("请同意用户协议")
                return
            }

            // 隐藏软键盘
            hideKeyboard(currentFocus)

            // Reached only after all three checks pass and the keyboard is hidden.
            requestGetToken()
        }
    }

    /**
     * 获取Token
     */
    private fun requestGetToken() {
        // Posts the SMS code and the phone as typed to RegisterApi, while loginSuccess later
        // stores a trimmed copy of the phone.
        val map: HashMap<String, Any> = HashMap()
        map["smsCode"] = codeView?.text.toString()
        map["telephone"] = phoneView?.text.toString()
        NetWorkManager.instance().post(this, map, RegisterApi(), object : HttpCallback<HttpData<RegisterApi.Bean>>(this) {
            override fun onStart(call: Call) {
                // Progress stays on the button through the later requests, each of which sets it
                // again on start.
                commitView?.showProgress()
            }

            override fun onSucceed(data: HttpData<RegisterApi.Bean>) {
                val loginData = data.data
                // A successful HTTP call with no data body is still treated as a failure: the
                // error is shown after one second, plus a toast.
                if (loginData == null) {
                    postDelayed({ commitView?.showError(1000) }, 1000)
                    toast("登录失败")
                    return
                }
                // The returned bean is handed to UserInfoManager before the user-info request is
                // made, so that request always runs after the token step.
                UserInfoManager.onGetToken(loginData)
                requestUserInfo()
            }

            override fun onFail(e: Exception?) {
                super.onFail(e)
                // The button's error state is shown 1000 ms after the default failure handling
                // runs.
                postDelayed({ commitView?.showError(1000) }, 1000)
            }

            override fun onEnd(call: Call) {

            }
        })
    }

    /**
     * 获取用户信息
     */
    fun requestUserInfo() {
        // Fetches the profile after registration; a profile whose name is null or empty goes to
        // the edit dialog, and any other profile goes straight to loginSuccess.
        NetWorkManager.instance().get(this, UserInfoApi(), object : HttpCallback<HttpData<UserInfo>>(this) {
            override fun onStart(call: Call) {
                commitView?.showProgress()
            }

            override fun onSucceed(data: HttpData<UserInfo>) {
                val userInfo = data.data
                if (userInfo == null) {
                    postDelayed({ commitView?.showError(1000) }, 1000)
                    toast("登录失败")
                    return
                }
                tempUserInfo = userInfo
                // For example, a null or "" name opens the dialog with its default arguments,
                // while a name like "Li" skips it.
                if (tempUserInfo?.name.isNullOrEmpty()) {
                    showEditUserInfoDialog()
                } else {
                    loginSuccess(userInfo)
                }
            }

            override fun onFail(e: Exception?) {
                super.onFail(e)
                postDelayed({ commitView?.showError(1000) }, 1000)
            }

            override fun onEnd(call: Call) {

            }
        })
    }

    /**
     * 编辑个人信息弹窗
     */
    private fun showEditUserInfoDialog(name: String = "", gender: Int = 0) {
        // Builds a dialog that neither the back key nor an outside tap can close, which leaves the
        // OK button, after valid input, as the shown way to dismiss it.
        BaseDialog.Builder<BaseDialog.Builder<*>>(this)
                // 设置成不可以取消
                .setCancelable(false)
                // 设置触摸外层不可以取消
                .setCanceledOnTouchOutside(false)
                .setContentView(R.layout.input_user_info_dialog)
                // 设置动画
                .setAnimStyle(AnimAction.ANIM_SCALE)
                .setBackgroundDimEnabled(true)
                .setBackgroundDimAmount(0.5f)
                .setOnClickListener(R.id.btn_dialog_info_ok, object : BaseDialog.OnClickListener<Button> {
                    override fun onClick(dialog: BaseDialog?, view: Button) {
                        val etInput = dialog?.contentView?.findViewById<EditText>(R.id.et_dialog_real_name)
                        // The name is trimmed, so input made only of whitespace counts as empty
                        // and is refused.
                        val nameTmp = etInput?.text.toString().trim()
                        if (nameTmp.isEmpty()) {
                            toast("请输入姓名")
                            return
                        }
                        val radioGroup = dialog?.contentView?.findViewById<RadioGroup>(R.id.radioGroup)
                        val radioBoy = dialog?.contentView?.findViewById<RadioButton>(R.id.radioBoy)
                        val radioGirl = dialog?.contentView?.findViewById<RadioButton>(R.id.radioGirl)

                        // Gender is 1 when the boy button is checked, 2 for the girl button,
                        // otherwise 0; with nothing checked the group's id matches neither, giving
                        // 0 and a prompt.
                        val genderTemp = if (radioGroup?.checkedRadioButtonId == radioBoy?.id) 1 else if (radioGroup?.checkedRadioButtonId == radioGirl?.id) 2 else 0
                        if (genderTemp == 0) {
                            toast("请选择性别")
                            return
                        }
                        requestUpdateUserInfo(nameTmp, genderTemp)
                        // The dialog closes as soon as the update is sent, before its result is
                        // known.
                        dialog?.dismiss()
                    }
                })
                .setOnCreateListener(object : BaseDialog.OnCreateListener {
                    // Prefills from the parameters: a non-empty name goes into the field, gender 1
                    // or 2 checks the matching button, and any other value clears both; the call
                    // from requestUserInfo uses the defaults, so the form starts blank.
                    override fun onCreate(dialog: BaseDialog?) {
                        if (name.isNotEmpty()) {
                            val etInput = dialog?.contentView?.findViewById<EditText>(R.id.et_dialog_real_name)
                            etInput?.setText(name)
                        }
                        val radioBoy = dialog?.contentView?.findViewById<RadioButton>(R.id.radioBoy)
                        val radioGirl = dialog?.contentView?.findViewById<RadioButton>(R.id.radioGirl)
                        if(gender == 1){
                            radioBoy?.isChecked = true
                        }else if(gender == 2){
                            radioGirl?.isChecked = true
                        }else{
                            radioBoy?.isChecked = false
                            radioGirl?.isChecked = false
                        }
                    }
                })
                .addOnShowListener(object : BaseDialog.OnShowListener {
                    override fun onShow(dialog: BaseDialog?) {

                    }
                })
                .addOnCancelListener(object : BaseDialog.OnCancelListener {
                    override fun onCancel(dialog: BaseDialog?) {

                    }
                })
                .addOnDismissListener(object : BaseDialog.OnDismissListener {
                    override fun onDismiss(dialog: BaseDialog?) {

                    }
                })
                .show()
    }

    /**
     * 上报个人信息
     */
    private fun requestUpdateUserInfo(name: String, gender: Int) {
        // Sends the name under "name" and the gender under "sex".
        val map: HashMap<String, Any> = HashMap()
        map.put("name", name)
        map.put("sex", gender)
        NetWorkManager.instance().post(this, map, UpdateUserApi(), object : HttpCallback<HttpData<Any>>(this) {
            override fun onStart(call: Call) {
                commitView?.showProgress()
            }

            override fun onSucceed(data: HttpData<Any>) {
                // On success the new values are merged into tempUserInfo, skipping an empty name
                // or a gender of 0; for example, ("Li", 2) sets name to "Li" and sex to 2. If
                // tempUserInfo is null, loginSuccess gets null and takes its failure path.
                if (tempUserInfo != null) {
                    if (name.isNotEmpty()) {
                        tempUserInfo?.name = name
                    }
                    if (gender != 0) {
                        tempUserInfo?.sex = gender
                    }
                }
                loginSuccess(tempUserInfo)
            }

            override fun onFail(e: Exception?) {
                super.onFail(e)
                postDelayed({ commitView?.showError(1000) }, 1000)
            }

            override fun onEnd(call: Call) {

            }
        })
    }

    /**
     * 登录状态处理
     */
    fun loginSuccess(userInfo: UserInfo?) {
        // The phone is read and trimmed before the null check, and is stored with the profile
        // through UserInfoManager.onUserLogin.
        val phone = phoneView?.text.toString().trim()
        if (userInfo == null) {
            postDelayed({ commitView?.showError(1000) }, 1000)
            toast("登录失败")
            return
        }
        UserInfoManager.onUserLogin(userInfo, phone)
        // Two nested one-second delays: the button shows success after 1000 ms, then after another
        // 1000 ms HomeActivity opens with MineFragment and this screen finishes.
        postDelayed({
            commitView?.showSucceed()
            postDelayed({ // 跳转到首页
                HomeActivity.start(this@RegisterActivity, MineFragment::class.java)
                finish()
            }, 1000)
        }, 1000)
    }

    /**
     * Adds a transparent navigation bar and ImmersionBar's keyboard handling to the base
     * status-bar config.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
                .navigationBarColor(R.color.transparent)
                .keyboardEnable(true)
    }

    override fun isStatusBarDarkFont(): Boolean {
        // 返回true表示StatusBar执行黑色字体，如果返回false表示StatusBar执行白色字体
        // 如果不指定statusBar颜色，这里将生效；否则值在statusBarColor的Luminance值确定:(Luminance>0.4f?true:false)
        return false
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action is handled, and only when the commit button exists and is enabled;
        // then it runs the same checks and requests as a tap on the button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val commit = commitView
            if (commit != null && commit.isEnabled) {
                onClick(commit)
                return true
            }
        }
        // Unhandled actions keep the default handling, so Done still closes the keyboard.
        return false
    }

    /**
     * Intent extra keys for phone and password, private to this class.
     */
    companion object {
        private const val INTENT_KEY_PHONE = "phone"
        private const val INTENT_KEY_PASSWORD = "password"
    }
}
