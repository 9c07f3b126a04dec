/*
 * Bottom-sheet dialog that lets the user extend an order's end time by whole days and hours, then
 * submits the new end time to the server. The caller must chain setOrderNo, setEndMills and
 * optionally setCallBack before showing it, because initView reads the end time and closes the
 * dialog at once if it is zero or less. Each wheel selection updates its count, and
 * refreshShowTime recomputes the preview. Confirming sends the total through requestMills, which
 * reports the outcome to the callback and closes the dialog either way.
 */
package com.fennelin.onestart.widget

import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.gzuliyujiang.wheelpicker.widget.NumberWheelLayout
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.hjq.toast.Toaster
import com.fennelin.onestart.R
import com.fennelin.onestart.app.BaseDialogFragment
import com.fennelin.onestart.http.api.KeepTimeApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.TimeUtils
import okhttp3.Call

class KeepTimeDialog : BaseDialogFragment() {
    private var orderNo:String =""
    private var btnCancel: View? = null
    private var btnConfirm: ShapeButton? = null
    private var dayWheelView: NumberWheelLayout? = null
    private var hourWheelView: NumberWheelLayout? = null
    private var tvStartTime:TextView? =null
    private var tvEndTime:TextView? =null
    /**
     * The end time being extended, in seconds as the arithmetic with oneHour and oneDay treats it;
     * zero or less means unset.
     */
    private var settingEndMills = 0L
    /**
     * Both counts start at 0 and change only when a wheel reports a selection.
     */
    private var selectedDayNum = 0
    private var selectedHourNum = 0
    private val layoutId = R.layout.dialog_fragment_keep_time
    /**
     * Lengths in seconds: one hour is 3600 and one day is 86400.
     */
    private val oneHour = 3600
    private val oneDay = 3600*24
    internal var callback:((success:Boolean)->Unit) ?=null

    override fun init() {
        setStyle(STYLE_NO_TITLE, R.style.PublicBottomDialog)
        isCancelable = true
    }

    override fun settingWindow(window: Window) {
        window.attributes.also { attr->
            attr.width = WindowManager.LayoutParams.MATCH_PARENT
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = attr
            window.setGravity(Gravity.BOTTOM)
        }
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(view: View) {
        // Without an end time there is nothing to extend, so the dialog closes before any view is
        // bound.
        if (settingEndMills<=0){
            dismiss()
            return
        }
        btnCancel = view.findViewById(R.id.dialog_btn_cancel)
        btnConfirm = view.findViewById(R.id.dialog_btn_confirm)
        dayWheelView = view.findViewById(R.id.time_wheel_day)
        hourWheelView = view. findViewById(R.id.time_wheel_hour)
        tvStartTime = view.findViewById(R.id.tv_start_time)
        tvEndTime= view.findViewById(R.id.tv_end_time)
        dayWheelView?.labelView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        hourWheelView?.labelView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        dayWheelView?.setOnNumberSelectedListener { position, number ->
            AppLogUtil.i("天数选择position==$position, Number==${number.toInt()}")
            selectedDayNum = number.toInt()
            refreshShowTime()
        }
        hourWheelView?.setOnNumberSelectedListener { position, number ->
            AppLogUtil.i("小时选择position==$position, Number==${number.toInt()}")
            selectedHourNum = number.toInt()
            refreshShowTime()
        }
        // Fills the preview once up front, before any wheel has been moved.
        refreshShowTime()
        btnCancel?.setOnClickListener {
            dismiss()
        }
        btnConfirm?.setOnClickListener {
            // Zero days and zero hours would send the unchanged end time, so the request is
            // refused.
            if (selectedDayNum<=0&&selectedHourNum<=0){
                Toaster.show("续期时间不能小于0小时")
                return@setOnClickListener
            }
            requestMills()
        }
    }

    fun setOrderNo(orderNo:String):KeepTimeDialog{
        this.orderNo = orderNo
        return this
    }

    fun setEndMills(endMills:Long):KeepTimeDialog{
        this.settingEndMills = endMills
        return this
    }

    fun setCallBack(callback:((success:Boolean)->Unit)?=null):KeepTimeDialog{
        this.callback = callback
        return this
    }
    private fun refreshShowTime(){
        // Relies on the text views bound in initView.
        tvStartTime!!.text  = "续期时间: ${selectedDayNum}天${selectedHourNum}小时"
        // For 1 day and 2 hours, 86400 + 7200 = 93600 seconds are added to the end time shown.
        val addMills = (selectedDayNum.times(oneDay))+(selectedHourNum.times(oneHour))
        tvEndTime!!.text  = "续期后结束时间: ${TimeUtils.stampToDate(settingEndMills+addMills,TimeUtils.Format_TIME5)}"
    }
    /******************
     * 网络请求
     ****************/
    private fun requestMills(){
        val addMills = (selectedDayNum.times(oneDay))+(selectedHourNum.times(oneHour))
        val map = hashMapOf<String, Any>().also {
            it["orderNo"] = orderNo
            // localToBeiJing takes milliseconds: the end in seconds goes in as milliseconds and comes back as seconds
            it["expireTime"] = TimeUtils.localToBeiJing((settingEndMills+addMills)*1000)/1000
        }
        // The dialog passes itself as owner of the request, and the loading dialog spans onStart
        // to onEnd.
        NetWorkManager.instance().post(this,map,KeepTimeApi(), object: HttpCallback<HttpData<Any>>(this@KeepTimeDialog){
            override fun onStart(call: Call) {
                showLoadingDialog()
            }

            override fun onEnd(call: Call) {
                hideLoadingDialog()
            }

            override fun onSucceed(data: HttpData<Any>) {
                callback?.invoke(true)
                toast("续期成功")
                dismiss()
            }

            override fun onFail(e: Exception?) {
                // super.onFail runs first, then the caller receives false and the dialog closes,
                // just as it does on success.
                super.onFail(e)
                callback?.invoke(false)
                dismiss()
            }
        })
    }
}
