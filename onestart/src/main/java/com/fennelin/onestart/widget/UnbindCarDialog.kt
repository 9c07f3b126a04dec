/*
 * Shows a dialog that unbinds a car once the user confirms with an SMS code. Callers set the
 * device id, the MAC address and a result callback through chained setters before showing it, and
 * initView closes the dialog at once if either id is empty. Tapping the countdown view asks for a
 * code and then stops the dialog from being cancelled. Tapping confirm checks the code and posts
 * the unbind request. On success it clears the local car and BLE binding, posts a
 * RemoveCarFinishEvent on the application-scoped event bus and closes; the callback gets true on
 * success and false when the unbind request fails.
 */
package com.fennelin.onestart.widget

import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.base.action.AnimAction
import com.hjq.base.bean.event.RemoveCarFinishEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.hjq.toast.Toaster
import com.hjq.widget.view.CountdownView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.BaseDialogFragment
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.http.api.CarUnbindApi
import com.fennelin.onestart.http.api.GetCodeApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.UserInfoManager
import okhttp3.Call

class UnbindCarDialog : BaseDialogFragment() {

    private val tvTitle: TextView? by lazy { findViewById(R.id.tv_ui_title) }

    private val tvPhone: TextView? by lazy { findViewById(R.id.tv_safe_phone) }

    private val btnCancel by lazy { findViewById<View>(R.id.tv_ui_cancel) }

    private val btnConfirm by lazy { findViewById<View>(R.id.tv_ui_confirm) }

    private val countdownView: CountdownView? by lazy { findViewById(R.id.cv_safe_countdown) }

    private val codeView: EditText? by lazy { findViewById(R.id.et_safe_code) }

    /**
     * Starts empty, and initView rejects an empty value, so setMeId must be called before the view
     * is created.
     */
    private var meId: String = ""
    /**
     * Nullable; initView treats both null and empty as missing.
     */
    private var carMacAddress: String? = ""
    /**
     * Called only from requestUnbind's success and failure handlers, not when the user cancels.
     */
    private var callback: ((Boolean) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_fragment_unbind_car

    override fun init() {
        setStyle(STYLE_NO_TITLE, R.style.PublicDialogNoAnim)
        // 设置点击外部是否可以取消，默认为 true
        setCancelable(true)
    }

    override fun settingWindow(window: Window) {
        window.let {
            val params: WindowManager.LayoutParams = it.attributes
            //设置窗口宽度
            params.width = (resources.displayMetrics.widthPixels * 0.9f).toInt()
            //设置窗口高度
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
            it.attributes = params
            //设置窗口位置
            it.setGravity(Gravity.CENTER)
            //设置窗口动画
            it.setWindowAnimations(AnimAction.ANIM_IOS)
        }
    }

    override fun initView(view: View) {
        // These checks run only when the view is created, so values set after show() are never
        // checked; a missing value shows a toast and closes the dialog before any listener is
        // attached.
        if (carMacAddress.isNullOrEmpty()) {
            toast("carMacAddress为空, 请重试")
            dismiss()
            return
        }
        if (meId.isEmpty()) {
            toast("imei为空, 请重试")
            dismiss()
            return
        }
        tvTitle?.text = "解除车辆绑定"
        tvPhone?.text = UserInfoManager.getUserInfo()?.phone
        btnCancel?.setOnClickListener {
            dismiss()
        }
        // Both views go to onClick, while the cancel button gets its own listener that just closes
        // the dialog.
        setOnClickListener(countdownView, btnConfirm)
    }


    /**
     * Each setter returns this so a caller can chain all three before showing the dialog.
     */
    fun setCarMacAddress(mac: String?): UnbindCarDialog {
        this.carMacAddress = mac;
        return this;
    }
    fun setMeId(mImei: String): UnbindCarDialog {
        this.meId = mImei;
        return this;
    }

    fun setCallBack(callback: ((Boolean) -> Unit)? = null): UnbindCarDialog {
        this.callback = callback;
        return this;
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cv_safe_countdown -> {
                requestGetCode()
            }
            R.id.tv_ui_confirm -> {
                // Trimming comes first, so a code typed with spaces is still measured by its
                // digits alone.
                val smsCode: String = codeView?.text.toString().trim()
                if (smsCode.isEmpty()) {
                    Toaster.show(R.string.common_code_input_hint)
                    return
                }
                // The length must equal the integer resource exactly; if it were 6, a
                // five-character code would show the error hint and send nothing.
                if (smsCode.length != resources.getInteger(R.integer.sms_code_length)) {
                    Toaster.show(R.string.common_code_error_hint)
                    return
                }
                requestUnbind(smsCode)
            }
        }
    }

    private fun requestGetCode() {
        val map: MutableMap<String, String> = HashMap()
        // The request carries only this scene value, with no phone number or device id.
        map["scene"] = "carUnbind"
        NetWorkManager.instance()
            .post(this, map, GetCodeApi(), object :
                HttpCallback<HttpData<Any?>>(this@UnbindCarDialog) {
                override fun onStart(call: Call) {
                    showLoadingDialog() //开启加载框
                }

                override fun onEnd(call: Call) {
                    hideLoadingDialog() //关闭加载框
                }

                override fun onSucceed(data: HttpData<Any?>) {
                    toast(R.string.common_code_send_hint)
                    countdownView?.start()
                    // 验证码已发送，禁止取消对话框
                    setCancelable(false)
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                }

            })
    }

    private fun requestUnbind(smsCode: String) {
        val map: MutableMap<String, String> = HashMap()
        // The server gets the device id from setMeId, not the MAC address, along with the checked
        // code.
        map["meId"] = meId
        map["smsCode"] = smsCode
        NetWorkManager.instance()
            .post(this, map, CarUnbindApi(), object :
                HttpCallback<HttpData<Any?>>(this@UnbindCarDialog) {
                override fun onStart(call: Call) {
                    showLoadingDialog() //开启加载框
                }

                override fun onEnd(call: Call) {
                    hideLoadingDialog() //关闭加载框
                }

                override fun onSucceed(data: HttpData<Any?>) {
                    // The callback runs before local car and BLE state are cleared, so the caller
                    // sees success while that state still holds the old binding.
                    callback?.invoke(true)
                    CarsInfoManager.getInstance().unBindCar(meId)
                    BleConnectManager.getInstance().unBindBle(carMacAddress)
                    //发送解绑完成事件
                    val removeCarFinishEvent = RemoveCarFinishEvent(meId)
                    ApplicationScopeViewModelProvider.getApplicationScopeViewModel(
                        EventBus::class.java
                    )
                        .postEvent(RemoveCarFinishEvent::class.java.name, removeCarFinishEvent)
                    toast("解除绑定成功")
                    // The dialog closes only here; on failure it stays open so the user can try
                    // again with the same code or a new one.
                    dismiss()
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    // Runs after the base failure handling, so the caller learns of the failure
                    // while the dialog stays open.
                    callback?.invoke(false)
                }

            })
    }
}
