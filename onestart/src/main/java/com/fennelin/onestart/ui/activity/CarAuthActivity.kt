/*
 * Screen for granting authorization on one car whose number, brand, series and meid arrive as
 * launch extras. Typing an 11-character phone number starts a 1.5 s timer, and when it runs out
 * the number is sent to look up a customer's name and gender. Any edit cancels that timer. A
 * calendar dialog fills the start and end millisecond fields, and the confirm button checks them
 * and posts them as seconds together with the meid. On success the screen opens the detail screen
 * with the returned order number, posts a list-refresh event and finishes.
 */
package com.fennelin.onestart.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.gzuliyujiang.calendarpicker.core.ColorScheme
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.bean.event.RefreshAuthListEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.CarAuthApi
import com.fennelin.onestart.http.api.UserFromPhoneApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.UserInfo
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.TimeUtils
import com.fennelin.onestart.widget.CalendarDialog
import com.fennelin.onestart.widget.calendarview.OnCalendarDateListener

import okhttp3.Call

class CarAuthActivity : AppActivity() {
    private val tvCarNum by lazy {
        findViewById<TextView>(R.id.tv_car_num)
    }
    private val tvCarName by lazy {
        findViewById<TextView>(R.id.tv_car_name)
    }
    private val tvCarState by lazy {
        findViewById<TextView>(R.id.tv_car_state)
    }
    private val btnAuthTime by lazy {
        findViewById<View>(R.id.btn_auth_time)
    }
    private val tvAuthTime by lazy {
        findViewById<TextView>(R.id.tv_auth_time)
    }
    private val tvTimeLong by lazy {
        findViewById<TextView>(R.id.tv_time_long)
    }

    private val etPhone by lazy {
        findViewById<EditText>(R.id.et_phone)
    }

    private val tvUserInfo by lazy {
        findViewById<TextView>(R.id.tv_user_info)
    }
    private val etRemark by lazy {
        findViewById<TextView>(R.id.et_remark)
    }
    private var showBottomView = false
    /**
     * Read from the "meid" extra in initData and sent unchanged in requestAuth, so it may be null.
     */
    private var pageMeId: String? = null

    /**
     * Zero means not picked yet: requestAuth rejects any value <= 0, and only the calendar
     * listener sets these fields.
     */
    private var startDateMills: Long = 0
    private var endDateMills: Long = 0

    override fun getLayoutId(): Int= R.layout.activity_car_auth

    /**
     * Adds a transparent navigation bar and the ImmersionBar keyboard option to the base class's
     * status bar config.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig().navigationBarColor(R.color.transparent).keyboardEnable(true)
    }
    override  fun initView() {
        // Routes both buttons to onClick below.
        setOnClickDelay(com.fennelin.onestart.R.id.btn_auth_time,com.fennelin.onestart.R.id.btn_confirm_auth)
        // The watcher caps the phone field at 11 characters and triggers the customer lookup.
        etPhone.addTextChangedListener(EditWatcher(11, etPhone))
    }

    override fun initData() {
        // Values come from the base class's string lookup by key, not from Android resource ids.
        pageMeId = getString("meid")
        val carNumber: String? = getString("carNumber")
        AppLogUtil.i("carNumber == $carNumber")
        AppLogUtil.i("brandName == " + getString("brandName"))
        AppLogUtil.i("serieName == " + getString("serieName"))


        // Without a car number the screen closes before any view is filled.
        if (carNumber.isNullOrEmpty()) {
            finish()
            return
        }
        tvCarNum?.setText(carNumber)
        tvCarName?.setText(getString("brandName")+getString("serieName"))
        // The state label is fixed text and is not read from the extras.
        tvCarState?.setText("已授权")
    }
    /**
     * Holds the pending lookup. onTextChanged cancels it before afterTextChanged can start a new
     * one, so only the latest timer is kept.
     */
    private var countDownTimer: CountDownTimer? = null

    private fun startEditTimer() {
        AppLogUtil.i("输入完成---开始倒计时")
        // 1500 ms total with 500 ms ticks. The ticks do nothing, so the lookup fires 1.5 s after
        // the last qualifying edit.
        countDownTimer = object : CountDownTimer(1500, 500) {
            override fun onTick(millisUntilFinished: Long) {
                // 计时器每隔一定时间就会调用这个方法
            }

            override fun onFinish() {
                // 计时器结束时调用这个方法
                AppLogUtil.i("输入完成---倒计时结束--开始请求")
                // Reads the field fresh and strips CR, LF and spaces again, because the field text
                // itself may still contain them.
                requestUser(etPhone?.getText().toString().replace("\r", "").replace("\n", "").replace(" ", ""))
            }
        }
        countDownTimer!!.start()
    }

    /**
     * Does nothing when no timer is pending, so it can run on every keystroke and from onDestroy.
     */
    private fun stopEditTimer() {
        AppLogUtil.i("---停止倒计时")
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    /**
     * len is the maximum number of characters kept. edit is the field that gets rewritten when
     * input is too long.
     */
    private inner class EditWatcher(val len: Int, val edit: EditText) :
        TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Runs on every change, including the setText done in afterTextChanged.
            stopEditTimer()
        }

        override fun afterTextChanged(s: Editable) {
            var s = s.toString()
            // Strips whitespace only from the local copy. The field is rewritten only in the
            // too-long branch below.
            if (s.indexOf("\n") >= 0 || s.indexOf("\r") >= 0 || s.indexOf(" ") >= 0) {
                s = s.replace("\r", "").replace("\n", "").replace(" ", "")
            }
            val length = s.length
            // Example: 12 characters shows a toast, keeps the first 11 and calls setText. That
            // re-enters the watcher, which cancels any timer, sees length 11 and starts a new one.
            if (length > len) {
                toast("最长" + len + "位！")
                s = s.substring(0, len)
                edit.setText(s)
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // When the input method manager is active, toggles the soft keyboard with these
                // flags.
                if (imm.isActive) {
                    imm.toggleSoftInput(
                        InputMethodManager.RESULT_UNCHANGED_SHOWN,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            } else if (length == len) {
                // Only an exact length starts the lookup. Shorter input just leaves any earlier
                // timer cancelled.
                startEditTimer()
            }
        }
    }

    private fun requestUser(phone: String) {
        //新建一个请求参数
        if (phone.isEmpty()){
            // An empty number sends no request.
            return
        }
        val params = HashMap<String, Any>()
        params["phone"] = phone
        NetWorkManager.instance()
            .post(
                this,
                params,
                UserFromPhoneApi(),
                object : HttpCallback<HttpData<UserInfo>>(this) {
                    override fun onSucceed(data: HttpData<UserInfo>) {
                        // Skips the view update if the response arrives after the screen is
                        // destroyed.
                        if (isDestroyed()) return

                        //根据电话号码查找客户
                        val name:String? = data.data?.name
                        val sex:String? = data.data?.getGender()
                        // An empty or null name shows the gender alone. Otherwise it shows
                        // "name,gender".
                        tvUserInfo?.text = if (name.isNullOrEmpty()){
                            sex
                        }else{
                            name + "," + sex
                        }
                    }

                    // Delegates to the superclass. The empty onStart and onEnd overrides replace
                    // the superclass hooks with nothing.
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                    }
                    override fun onStart(call: Call) {
                    }

                    override fun onEnd(call: Call) {

                    }
                })
    }

    private fun requestAuth() {

        // The checks run in this order, so the user sees one toast at a time: missing start, then
        // missing end, then an end that is not after the start.
        if (startDateMills <= 0){
            toast("请填写授权时间")
            return
        }
        if (endDateMills <= 0){
            toast("请填写授权结束时间")
            return
        }
        if (startDateMills >= endDateMills){
            toast("授权结束时间必须大于开始时间")
            return
        }
        //新建一个请求参数
        val params = HashMap<String, Any?>()
        params["meid"] = pageMeId
        // Milliseconds become whole seconds by integer division. For example, 1_700_000_000_999
        // becomes 1_700_000_000.
        params["authStartTime"] = startDateMills/1000
        params["authEndTime"] = endDateMills/1000

        NetWorkManager.instance()
            .post(
                this,
                params,
                CarAuthApi(),
                object : HttpCallback<HttpData<CarAuthApi.Bean?>>(this) {
                    override fun onStart(call: Call) {
                    }

                    override fun onSucceed(data: HttpData<CarAuthApi.Bean?>) {
                        if (this@CarAuthActivity.isDestroyed) return
                        val orderCode = data.data?.orderNo
                        // Treats a response without an order number as a failure and stays on the
                        // screen.
                        if (orderCode.isNullOrEmpty()){
                            toast("授权失败, 授权码为空")
                            return
                        }
                        authSuccess(data)

                    }

                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                    }

                    override fun onEnd(call: Call) {

                    }
                })
    }

    /**
     * Opens the detail screen with the order number under "bundle_key_code". It then posts
     * RefreshAuthListEvent(3) on the application-scoped EventBus, keyed by the event class name
     * with a last argument of 0, and closes this screen.
     */
    private fun authSuccess(info: HttpData<CarAuthApi.Bean?>) {

        val intent = Intent(this, WechatAuthDetailAct::class.java)
        val data = Bundle()
        data.putString("bundle_key_code", info.data?.orderNo)
        intent.putExtras(data)
        startActivity(intent)
        //通知刷新列表
        val refreshAuthListEvent = RefreshAuthListEvent(3)
        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java).postEvent(
            RefreshAuthListEvent::class.java.name, refreshAuthListEvent, 0)
        toast("授权成功")
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {

            R.id.btn_auth_time->{
                // Reopening the dialog passes the current start and end back as the preselected
                // range.
                CalendarDialog().setRangeDateOnFuture(12).setIntervalNotes("开始", "结束")
                    .setColorScheme(
                        ColorScheme().weekBackgroundColor(ContextCompat.getColor(this, R.color.color_333844))
                            .weekTextColor(Color.WHITE)
                            .monthTitleBackgroundColor(ContextCompat.getColor(this, R.color.color_181D29))
                            .monthBackgroundColor(ContextCompat.getColor(this, R.color.color_181D29))
                            .monthTitleTextColor(ContextCompat.getColor(this, R.color.white))
                            .daySelectBackgroundColor(ContextCompat.getColor(this, R.color.color_333844))
                            .dayInvalidTextColor(ContextCompat.getColor(this, R.color.color_999999))
                            .dayNormalTextColor(ContextCompat.getColor(this, R.color.white)) // 日期文本颜色
                            .dayStressTextColor(Color.WHITE)
                    )
                    .setSelectedDate(startDateMills, endDateMills)
                    .setOnRangeDatePickListener(object : OnCalendarDateListener {
                        override fun onRangeDatePicked(startDate: Long, endDate: Long) {
                            // 选择时间起点毫秒数
                            startDateMills = TimeUtils.localToBeiJing(startDate)
                            endDateMills = TimeUtils.localToBeiJing(endDate)
                            val listing:String = TimeUtils.stampToDate(startDate,TimeUtils.Format_TIME5)
                            val ending:String = TimeUtils.stampToDate(endDate,TimeUtils.Format_TIME5)
                            // The duration comes from the raw difference endDate - startDate in
                            // milliseconds.
                            val timeLongToText:String = TimeUtils.timeLongToText(endDate-startDate)
                            tvAuthTime?.text = "$listing-$ending"
                            tvTimeLong?.text = "$timeLongToText"
                        }
                    })
                    .show(supportFragmentManager)

            }

            R.id.btn_confirm_auth->{
               requestAuth()
            }



        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending timer so onFinish does not start a lookup after the screen is gone.
        stopEditTimer()
    }

}
