/*
 * Shows one vehicle authorization's details and lets the user copy its code, cancel it, extend it
 * or open its renewal list. The record arrives either as a passed-in parcelable or as a bare order
 * number. In both cases the activity fetches fresh details by order number and redraws them
 * through onLoadData. pageBean and pageOrderNo are the shared state: onLoadData reads pageBean,
 * and the click handlers use both. After a successful cancel or extension, a RefreshAuthListEvent
 * goes out on the application-scoped EventBus, tagged 1 for cancel and 2 for extension.
 */
package com.fennelin.onestart.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.base.bean.event.RefreshAuthListEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.AuthCancelApi
import com.fennelin.onestart.http.api.AuthRecordDetailApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.AuthDetailBean
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.utils.CommonUtils
import com.fennelin.onestart.utils.DateTextUtils
import com.fennelin.onestart.utils.TimeUtils
import com.fennelin.onestart.widget.KeepTimeDialog
import okhttp3.Call

/**
 * 车辆授权=> 授权详情
 */
class CarAuthDetailActivity : AppActivity() {

    /**
     * Latest detail record, taken from the intent or replaced by each successful detail response;
     * null until one of those arrives.
     */
    private var pageBean: AuthDetailBean? = null

    /**
     * Order number sent with both the detail and the cancel requests; assigned only in initData.
     */
    private var pageOrderNo: String? = null

    private val viewState0: View? by lazy {
        findViewById(R.id.view_state0)
    }

    private val viewState1: View? by lazy {
        findViewById(R.id.view_state1)
    }

    private val viewState2: View? by lazy {
        findViewById(R.id.view_state2)
    }

    private val tvOrderNum: TextView? by lazy {
        findViewById(R.id.tv_order_num)
    }

    private val tvPassiveUser: TextView? by lazy {
        findViewById(R.id.tv_passive_auth_user)
    }

    private val tvPassiveCar: TextView? by lazy {
        findViewById(R.id.tv_passive_auth_car)
    }

    private val tvTimeLong: TextView? by lazy {
        findViewById(R.id.tv_auth_time_long)
    }

    private val tvTimeInfo: TextView? by lazy {
        findViewById(R.id.tv_auth_time_info)
    }

    private val tvStartTitle: TextView? by lazy {
        findViewById(R.id.start_time_des)
    }

    private val tvStartTime: TextView? by lazy {
        findViewById(R.id.tv_auth_start_time)
    }


    private val viewButtons: View? by lazy {
        findViewById(R.id.view_buttons)
    }

    private val btnCancelAuth: TextView? by lazy {
        findViewById(R.id.btn_cancel_auth)
    }

    private val btnDivider: View? by lazy {
        findViewById(R.id.view_btn_divider)
    }

    private val btnKeepTime: TextView? by lazy {
        findViewById(R.id.btn_keep_time)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_auth_detail
    }

    override fun initView() {
        // Tapping the order number copies the auth code, and tapping keep_time_des opens the
        // renewal list.
        setOnClickListener(R.id.tv_order_num, R.id.btn_cancel_auth, R.id.btn_keep_time, R.id.keep_time_des)
    }

    override fun initData() {
        // A passed-in bean is drawn at once and then refreshed. Without one, a missing or empty
        // code extra closes the screen before any request is sent.
        pageBean = getParcelable("bundle_bean_key")
        if (pageBean == null) {
            val code = getString("bundle_key_code")
            if (code.isNullOrEmpty()) {
                finish()
                return
            }
            pageOrderNo = code
        } else {
            pageOrderNo = pageBean!!.orderNo
            onLoadData()
        }
        // Both branches end here, so the shown data is always refreshed from the server after the
        // first draw.
        requestCarsInfo(pageOrderNo!!)
    }

    private fun requestCarsInfo(orderNo: String) {
        val hashMap=HashMap<String,Any>()
        hashMap["orderNo"]=orderNo
        NetWorkManager.instance().post(this, hashMap, AuthRecordDetailApi(),
            object : HttpCallback<HttpData<AuthDetailBean>>(this) {
                override fun onSucceed(data: HttpData<AuthDetailBean>) {
                    pageBean=data.getData()
                    onLoadData()
                }

                // The screen closes only when nothing has been shown yet; if a passed-in bean was
                // already drawn, that data stays on screen.
                override fun onFail(e: Exception) {
                    super.onFail(e)
                    if (pageBean == null) {
                        toast("获取数据失败")
                        finish()
                    }
                }

                // Left empty, so the detail request shows no loading dialog, unlike
                // requestCancelAuth, which pairs showDialog with hideDialog.
                override fun onEnd(call: Call) {

                }

                override fun onStart(call: Call) {}

            })
    }

    /**
     * 主动授权
     */
    private fun onLoadData() {
        // Always shows the state-0 panel and the buttons, hides the other two states and clears
        // the passive-user text.
        viewState0?.visibility = View.VISIBLE
        viewState1?.visibility = View.GONE
        viewState2?.visibility = View.GONE
        tvOrderNum?.text  = pageBean?.authCode
        viewButtons?.visibility = View.VISIBLE

        tvPassiveUser?.text = ""
        tvPassiveCar?.text = pageBean?.plateNum
        // The duration is end minus start, so start 1,000,000 and end 4,600,000 pass 3,600,000 to
        // timeLongToString. Both timestamps, and createTime below, must be non-null or the !!
        // throws.
        tvTimeLong?.text = TimeUtils.timeLongToString(pageBean?.authEndTime!! - pageBean?.authStartTime!!)
        pageBean?.authStartTime?.let {
            tvTimeInfo?.text = DateTextUtils.getAuthTimeFormat2(pageBean?.authStartTime!!, pageBean?.authEndTime!!)
        }
        tvStartTitle?.text = "发起时间"
        tvStartTime?.text = TimeUtils.stampToDate(pageBean?.createTime!!, TimeUtils.Format_TIME5)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_order_num -> {
                // With a missing or empty auth code, nothing is copied and no toast appears.
                if (pageBean?.authCode.isNullOrEmpty()) return
                CommonUtils.copy(this, pageBean?.authCode!!)
                toast(R.string.share_platform_copy_hint)
                return
            }
            R.id.btn_cancel_auth -> {
                // Cancellation runs only from the dialog's confirm; if pageOrderNo is null at that
                // point, confirm returns without sending a request.
                MessageDialog.Builder(this)
                    .setMessage("确认取消当前授权吗?")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            requestCancelAuth(pageOrderNo?:return)
                        }
                        override fun onCancel(dialog: BaseDialog?) {}
                    })
                    .show()
                return
            }
            R.id.btn_keep_time -> {
                // The dialog receives the order number and the current end time. A true callback
                // marks a successful extension: event 2 is posted first, then details are
                // re-requested so the new end time is drawn.
                KeepTimeDialog().setOrderNo(pageBean?.orderNo!!).setEndMills(pageBean?.authEndTime!!).setCallBack{
                    if(it){
                        ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
                            .postEvent(RefreshAuthListEvent::class.java.name, RefreshAuthListEvent(2), 0L)
                        requestCarsInfo(pageOrderNo!!)
                    }
                }.show(supportFragmentManager)
                return
            }
            R.id.keep_time_des -> {
                // Hands the current pageBean to the renewal list under the same key this activity
                // reads; it is null if no record has loaded yet.
                val intent = Intent(this, RenewTimeListActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("bundle_bean_key", pageBean)
                intent.putExtras(bundle)
                startActivity(intent)
                return
            }
        }
    }

    /**
     * 取消授权请求
     */
    private fun requestCancelAuth(orderNo: String) {
        val hashMap=HashMap<String,Any>()
        hashMap["orderNo"]=orderNo
        // The loading dialog stays visible from onStart until onEnd.
        NetWorkManager.instance().post(this, hashMap, AuthCancelApi(),
            object :HttpCallback<HttpData<CommonList<AuthCancelApi.Bean>>>(this){
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                // The response body is not read. On success, event 1 is posted before the toast
                // and finish, so listeners are notified even though this screen closes.
                override fun onSucceed(data: HttpData<CommonList<AuthCancelApi.Bean>>) {
                    ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
                        .postEvent(RefreshAuthListEvent::class.java.name, RefreshAuthListEvent(1), 0L)
                    toast("取消授权成功")
                    finish()
                }

                // On failure only the superclass handling runs and the screen stays open, so the
                // user can retry.
                override fun onFail(e: java.lang.Exception) {
                    super.onFail(e)
                }

            })

    }
}
