/*
 * Supplies the server-side steps of Bluetooth pairing for the car currently selected on the home
 * screen, by overriding hooks of the base pairing activity. initView hides the step view and gives
 * the selected car's bleMac to BleConnectManager. Both request methods read the meid through
 * getCarMeId and report failure without any network call when it is empty. requestBlePairKey posts
 * the meid and returns the pair key with its expire value, while requestBlePairVerify posts meid,
 * pair key and secret and returns only whether the server accepted them.
 */
package com.fennelin.onestart.ui.activity

import android.util.Log
import android.view.View
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.http.api.GetBlePairKeyApi
import com.fennelin.onestart.http.api.VerifyBlePairApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.utils.TimeUtils
import com.elnedor.lock.bluetooth.utils.BleLogger
import okhttp3.Call

/**
 * Holds no state of its own; car data is read from the CarsInfoManager singleton each time a
 * method runs.
 */
class BluetoothPairActivity() : BaseBlePairActivity(){

    override fun initView() {
        super.initView()

        this.stepView?.let {
            it.visibility = View.GONE
        }

        // The !! means a selected car must exist before this view is set up, otherwise a
        // NullPointerException is thrown here.
        BleConnectManager.getInstance().setCurrentCarMac(CarsInfoManager.getInstance().curHomeSelectedBean!!.bleMac)
    }

    override fun getCarMeId(): String {
        // A null meid becomes "", which both request methods treat as a signal to fail early.
        return CarsInfoManager.getInstance().curHomeSelectedBean!!.meid ?: ""
    }

    override fun requestBlePairVerify(pairKey: String, secret: String, callback: ((Boolean) -> Unit)) {
        val meId = getCarMeId()
        if (meId.isEmpty()) {
            callback(false)
            return
        }
        val params: HashMap<String, String> = java.util.HashMap<String, String>()
        params["meId"] = meId
        params["pairKey"] = pairKey
        params["secret"] = secret
        // Only meId and pairKey are logged; the secret is sent but left out of the log.
        BleLogger.i("验证蓝牙配信息 meId=" + meId + "\npairKey==" + pairKey)
        NetWorkManager.instance()
            .post(this, params,
                VerifyBlePairApi(), object : HttpCallback<HttpData<Any?>>(this@BluetoothPairActivity) {

                    override fun onStart(call: Call) {
                        setDialogMessage("验证蓝牙...")
                    }

                    override fun onSucceed(data: HttpData<Any?>) {
                        Log.i("BleManage", "验证蓝牙配对完成 ${data.code}, ${data.message}")
                        // The result depends only on isRequestSuccess of the wrapper; the body is
                        // typed Any? and never read.
                        if (data.isRequestSuccess()) {
                            callback(true)
                        } else {
                            callback(false)
                        }
                    }

                    override fun onFail(e: Exception?) {
                        Log.i("BleManage", "验证蓝牙配对指令 请求失败==$e")
                        // Uses the exception's message when it is non-empty and a generic retry
                        // text otherwise; callback(false) follows in every branch.
                        if (e != null) {
                            if (e.message.isNullOrEmpty()) {
                                toast("蓝牙验证失败, 请重试")
                            } else {
                                toast(e.message.toString())
                            }
                        } else {
                            toast("蓝牙验证失败, 请重试")
                        }
                        callback(false)
                    }

                    override fun onEnd(call: Call) {
                    }
                })
    }

    override fun requestBlePairKey(callback: ((Boolean, String, Long) -> Unit)) {
        val meId = getCarMeId()
        if (meId.isEmpty()) {
            toast("使用配对key, 车辆meid错误, 请退出页面重试")
            // On failure the String carries a short reason text and the Long is 0, so callers must
            // check the Boolean before using either.
            callback(false, "data null", 0L)
            return
        }
        val params: HashMap<String, String> = java.util.HashMap<String, String>()
        params["meId"] = meId
        NetWorkManager.instance()
            .post(this, params,
                GetBlePairKeyApi(), object : HttpCallback<HttpData<GetBlePairKeyApi.Bean?>>(this@BluetoothPairActivity) {

                    override fun onStart(call: Call) {
                        BleLogger.i("获取蓝牙配对指令 请求onStart-BluetoothPair")
                    }

                    override fun onEnd(call: Call) {
                        BleLogger.i("获取蓝牙配对指令 请求onEnd-BluetoothPair")
                    }

                    override fun onSucceed(data: HttpData<GetBlePairKeyApi.Bean?>) {
                        val bean: GetBlePairKeyApi.Bean? = data.data
                        // A response with no data body counts as failure even though the request
                        // itself succeeded.
                        if (bean == null) {
                            Log.i("BleManage", "获取蓝牙配对指令 失败==data null")
                            callback(false, "data null", 0L)
                            return
                        }
                        // expire is formatted only for the log; the callback gets the raw value as
                        // a Long. A null pairKey throws at the !! here.
                        Log.i("BleManage", "获取蓝牙配对指令 成功==" + bean.pairKey!! + ",过期时间==" + TimeUtils.formatDate(bean.expire.toLong(), TimeUtils.Format_TIME8))
                        callback(true, bean.pairKey!!, bean.expire.toLong())
                    }

                    override fun onFail(e: Exception?) {
                        Log.i("BleManage", "获取蓝牙配对指令 请求失败==$e")
                        // Same message fallback as the verify failure path, written as one
                        // expression.
                        toast(e?.message?.takeIf { it.isNotEmpty() } ?: "获取蓝牙配对指令失败, 请重试")
                        callback(false, "request failed", 0L)
                    }
                })
    }

    override fun isFromAddCar(): Boolean {
        return false
    }

}
