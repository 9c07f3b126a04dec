/*
 * Takes a verification code from the user, posts it under the key "password" to GcszVerfiyApi, and
 * opens ProjectSettingMidActivity when the reply carries a non-empty verifyCode. A tap on the
 * commit button and the keyboard's Done action both go through onClick. onClick rejects blank
 * input before any request is sent. During the request the callback shows a dialog in onStart and
 * hides it in onEnd. The returned code, not the typed one, is what gets passed on under
 * "bundle_key_code".
 */
package com.fennelin.onestart.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.hjq.http.listener.HttpCallback
import com.hjq.toast.Toaster
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.GcszVerfiyApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.InputTextManager
import com.fennelin.onestart.manager.NetWorkManager
import okhttp3.Call

class ProjectSetting1Activity : AppActivity(), TextView.OnEditorActionListener {
    private val etVerifyCode by lazy<EditText?> { findViewById(R.id.et_verify_code) }
    private val commitView by lazy<Button?> { findViewById(R.id.btn_commit) }

    override fun getLayoutId(): Int {
        return R.layout.activity_project_setting1
    }

    override fun initView() {
        setOnClickListener(commitView)
        // Sends the keyboard's actions to onEditorAction, so pressing Done can submit the code
        // without tapping the button.
        etVerifyCode?.setOnEditorActionListener(this)
        commitView?.let {
            // Links the code field to the commit button through InputTextManager. onEditorAction
            // later checks the button's enabled state before submitting.
            InputTextManager.with(this).addView(etVerifyCode).setMain(it).build()
        }
    }

    override fun initData() {

    }

    override fun onClick(view: View) {
        if (view == commitView) {
            // The text is trimmed, so input made only of spaces counts as empty and sends no
            // request.
            if (etVerifyCode?.text.toString().trim().isEmpty()) {
                Toaster.show(R.string.common_code_error_hint)
                return
            }

            // The keyboard is closed before the request starts and the dialog appears.
            hideKeyboard(currentFocus)
            confirmFromNew()
        }
    }

    private fun confirmFromNew() {
        NetWorkManager.instance().post(this, HashMap<String, Any?>().apply {
            put("password", etVerifyCode?.text.toString().trim())
        }, GcszVerfiyApi(),
            object : HttpCallback<HttpData<GcszVerfiyApi.Bean?>>(this) {
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<GcszVerfiyApi.Bean?>) {
                    // A null body and a null or empty verifyCode both end with the same failure
                    // toast and no navigation.
                    if (data.data == null) return toastStyle("验证失败")

                    data.data!!.verifyCode.let { tk ->
                        if (tk.isNullOrEmpty()) return toastStyle("验证失败")
                        else {
                            runOnUiThread {
                                val intent = Intent(this@ProjectSetting1Activity, ProjectSettingMidActivity::class.java)
                                val bundle = Bundle()
                                // ProjectSettingMidActivity reads this key in interceptPageData
                                // and closes itself if the value is missing or empty.
                                bundle.putString("bundle_key_code", tk)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            }
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // Failures are left to the base HttpCallback handling, and nothing else
                    // happens here.
                    super.onFail(e)
                }

            })
    }

    companion object {
        private const val INTENT_KEY_END_STEP = "end_step"

        /**
         * Puts the boolean under INTENT_KEY_END_STEP. When the caller omits it, the value is
         * false.
         */
        fun start(context: Context, end: Boolean = false) {
            val intent = Intent(context, ProjectSetting1Activity::class.java)
            intent.putExtra(INTENT_KEY_END_STEP, end)
            context.startActivity(intent)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action is handled, and only while the commit button is enabled. Returning
        // true consumes the event, and returning false leaves any other action to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val commit = commitView
            if (commit != null && commit.isEnabled) {
                onClick(commit)
                return true
            }
        }
        return false
    }
}
