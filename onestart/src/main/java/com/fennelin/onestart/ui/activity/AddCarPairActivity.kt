/*
 * Drives the Bluetooth pairing step of adding a car. It takes a map of car data from the launching
 * intent and asks the server for a pairing key by the device's serialNo. After pairing, it posts
 * that same map, now holding pairKey and secret, to bind the car. intentParameter is the shared
 * state: interceptPageData fills it, requestBlePairKey reads serialNo from it, and
 * requestBlePairVerify writes into it before posting. The BLE manager stays in add-car mode while
 * the page is open, and onPageRelease sets it back to default.
 */
package com.fennelin.onestart.ui.activity

import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.config.AddBleType
import com.fennelin.onestart.http.api.AddBindCarApi
import com.fennelin.onestart.http.api.BindPairKeyApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.utils.TimeUtils
import com.elnedor.lock.bluetooth.utils.BleLogger
import okhttp3.Call

class AddCarPairActivity:BaseBlePairActivity() {

    /**
     * Request body for the bind call; it is replaced by the intent map in interceptPageData, so
     * serialNo and the other car fields come from whoever opened the page.
     */
    private var intentParameter:HashMap<String, Any?> = HashMap()


    override fun interceptPageData(): Boolean {
        // A missing or empty map shows a toast, closes the page and returns true without
        // consulting super; otherwise the base class decides.
        val parameter:HashMap<String, String>? = getSerializable("bundle_key_map") as HashMap<String, String>?
        if (parameter == null || parameter.isEmpty()) {
            toast("车辆数据为空")
            finish()
            return true
        }
        // The cast does not copy, so keys added later in requestBlePairVerify go into this same
        // map object.
        intentParameter = parameter as HashMap<String, Any?>
        return super.interceptPageData()
    }

    override fun initView() {
        super.initView()
        // Clears earlier add-car pairing state before switching the manager into add-car mode;
        // onPageRelease undoes the mode.
        BleConnectManager.getInstance().resetAddCarBleState()
        BleConnectManager.getInstance().curAddPleType = AddBleType.TYPE_ADD_CAR
        setTitle("添加车辆")
        stepView!!.setSteps(listOf("添加设备码", "车辆绑定", "绑定蓝牙"))
        stepView?.selectedStep(3)
    }

    override fun onPageRelease() {
        super.onPageRelease()
        BleConnectManager.getInstance().curAddPleType = AddBleType.TYPE_DEFAULT
    }


    /**
     * 通过蓝牙验证
     */
    override fun requestBlePairVerify(pairKey: String,secret: String, callback: (Boolean) -> Unit) {

        // pairKey and secret join the car fields in one request body; a repeated call overwrites
        // both keys rather than adding new ones.
        intentParameter["pairKey"] = pairKey
        intentParameter["secret"] = secret
        BleLogger.i("验证蓝牙信息")
        NetWorkManager.instance().post<AddBindCarApi.Bean?>(this, intentParameter, AddBindCarApi(), object: HttpCallback<HttpData<AddBindCarApi.Bean?>>(this) {
            override fun onStart(call: Call) {
                setDialogMessage("验证蓝牙...")
            }

            override fun onEnd(call: Call) {
                hideDialog()
            }

            override fun onSucceed(data: HttpData<AddBindCarApi.Bean?>) {
                BleLogger.i("验证蓝牙配对完成 ${data.code}, ${data.message}")
                // A reply that arrives without a success code reports false and shows no toast;
                // only onFail shows a message.
                if (data.isRequestSuccess) {
                    callback(true)
                } else {
                    callback(false)
                }
            }

            override fun onFail(e: Exception?) {
                BleLogger.i("验证蓝牙配对指令 请求失败==$e")
                // Falls back to the fixed retry message when the exception is null or its message
                // is null or empty.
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
        })
    }


    /**
     * 通过请求网络获取蓝牙信息
     */
    override fun requestBlePairKey(callback: (Boolean, msg:String, expire:Long) -> Unit) {

        val parameter = HashMap<String, Any?>()
        // Only serialNo is sent; if the intent map lacks that key, the value posted is null.
        parameter["serialNo"] = intentParameter["serialNo"]

        NetWorkManager.instance().post<BindPairKeyApi.Bean?>(this, parameter, BindPairKeyApi(), object: HttpCallback<HttpData<BindPairKeyApi.Bean?>>(this) {
            override fun onStart(call: Call) {
                BleLogger.i("获取蓝牙配对指令 请求onStart-AddCarPair")
            }

            override fun onEnd(call: Call) {
                BleLogger.i("获取蓝牙配对指令 请求onEnd-AddCarPair")
            }

            override fun onSucceed(data: HttpData<BindPairKeyApi.Bean?>) {
                val reqData = data.data
                if (reqData == null) {
                    BleLogger.i("获取蓝牙配对指令 失败==data null")
                    callback(false, "data null", 0)
                } else {
                    // The reply's MAC is registered with the manager as the current car before
                    // bleMac and pairKey are asserted non-null.
                    BleConnectManager.getInstance()
                        .setCurrentCarMac(reqData.bleMac, true)
                    val bleMac = reqData.bleMac!!
                    val pairKey = reqData.pairKey!!
                    BleLogger.i("获取蓝牙配对指成功::bleMac=$bleMac,过期时间==${TimeUtils.formatDate(reqData.expire, TimeUtils.Format_TIME8)}")
                    // On success msg carries the pairKey and expire the server's expiry value; the
                    // failure paths pass a short reason and 0 instead.
                    callback(true, pairKey, reqData.expire)
                }
            }

            override fun onFail(e: Exception?) {
                BleLogger.i("获取蓝牙配对指令 请求失败==$e")
                // Same fallback rule as in requestBlePairVerify, written as one expression.
                toast(e?.message?.takeIf { it.isNotEmpty() } ?: "蓝牙验证失败, 请重试")
                callback(false, "request failed", 0)
            }
        })
    }

    /**
     * Adding a car has no existing car id to report.
     */
    override fun getCarMeId(): String {
        return ""
    }

    override fun isFromAddCar(): Boolean {
        return true
    }
}
