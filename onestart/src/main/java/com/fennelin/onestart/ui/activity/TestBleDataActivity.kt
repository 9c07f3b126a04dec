/*
 * A test screen for pairing a phone with the currently selected car over BLE, with the server
 * supplying the pairing key and checking the result. Tapping the get button first asks for BLE
 * permissions; on success it stores the car's meId, then obtains a pairing key through
 * userPairKey, builds a car BLE command with it, and shows the command so it can be copied. A
 * reply string pasted into the input is parsed by verifyInfo, which either sends its secret to the
 * server through verifyPair or rebuilds the command. meId, tempPairKey and tempExpire are shared
 * by all these steps, and meId is set only after the permission request succeeds.
 */
package com.fennelin.onestart.ui.activity

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hjq.http.listener.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.GetBlePairKeyApi
import com.fennelin.onestart.http.api.VerifyBlePairApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.manager.CarsControlManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.CarsPairStateManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.manager.ServerTimeManager
import com.fennelin.onestart.utils.CommonUtils
import com.fennelin.onestart.utils.TimeUtils
import com.elnedor.lock.bluetooth.utils.BleLogger
import okhttp3.Call

class TestBleDataActivity : AppActivity() {
    private val btnTestBleGet: ShapeButton? by lazy { findViewById(R.id.btnTestBleGet) }
    private val tvCopyInfo:TextView? by lazy { findViewById(R.id.tv_copy_info) }
    private val btnTestBleCopy:ShapeButton? by lazy { findViewById(R.id.btnTestBleCopy) }
    private val etVerifyInfo:EditText? by lazy { findViewById(R.id.et_verify_info) }
    private val btnTestVerify:ShapeButton? by lazy { findViewById(R.id.btnTestVerify) }
    /**
     * Set only in onRequestBlePermissionsSuccess, so every server call made before that reports an
     * meId error instead of sending a request.
     */
    private var meId:String? = null
    /**
     * Cached pairing key, reused by userPairKey while tempExpire is still in the future;
     * verifyPair always sends this cached value.
     */
    private var tempPairKey:String? = ""
    /**
     * Expiry of tempPairKey in seconds, as it is compared with server time divided by 1000.
     */
    private var tempExpire:Long = 0

    override fun getLayoutId(): Int {
        return R.layout.act_test_ble_data;
    }

    override fun initView() {
        setOnClickListener(
            R.id.btnTestBleGet,
            R.id.btnTestBleCopy,
            R.id.btnTestVerify
        )
    }

    override fun initData() {

    }

    /**
     * Each button has its own branch: get starts the permission flow, copy puts the shown command
     * on the clipboard, and verify parses the typed reply; empty text does nothing.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            R.id.btnTestBleGet -> {
                startRequestBlePermissions()
            }
            R.id.btnTestBleCopy ->{
                val copyTxt = tvCopyInfo?.text.toString().trim()
                if(copyTxt.isNotEmpty()){
                    toast(getString(R.string.copy_success_hint))
                    CommonUtils.copy(this, copyTxt)
                }
            }
            R.id.btnTestVerify ->{
                val verify = etVerifyInfo?.text.toString().trim()
                if (verify.isNotEmpty()) {
                    verifyInfo(verify)
                }

            }

        }
    }

    /**
     * Reads meId here, so the get flow picks up whichever car is selected when permissions are
     * granted.
     */
    override fun onRequestBlePermissionsSuccess() {
        meId = CarsInfoManager.getInstance().curSelectedCarMeId
        pairBleSendCmd()
    }

    private fun pairBleSendCmd(){
        if(meId.isNullOrEmpty()){
            toast("车辆meid错误, 请退出页面重试")
            return
        }
        showDialog("按钮点击, pairBleSendCmd()")
        // Runs userPairKey twice in a row; after the first call stores a fresh key, the second
        // call normally returns it from the cache without a new request.
        userPairKey {
            pairKey ->
            if (pairKey.isNotEmpty()) {
                userPairKey {
                        pairKey ->
                    if (pairKey.isNotEmpty()) {
                        // Builds the command from the cached tempPairKey, which matches pairKey
                        // here because userPairKey sets the cache before calling back.
                        val carBleCommand =
                            CarsControlManager.getInstance().getCarBleCommand(1000, tempPairKey!!)

                        if (carBleCommand.isEmpty()) {
                            BleLogger.i("发送指令失败, 指令为空33")
                            toast("发送指令失败")
                            hideDialog("发送蓝牙指令为空字符串")
                            return@userPairKey
                        }
                        // The built command is shown in tvCopyInfo, the same text the copy button
                        // puts on the clipboard.
                        tvCopyInfo?.text = carBleCommand
                        hideDialog("")
                    } else {
                        toast("获取配对Key失败")
                        hideDialog("请求配对Key接口失败了(配对成功或者蓝牙连接成功)")
                    }
                }

            }else{
                hideDialog("请求配对Key接口失败了")
            }
        }
    }

    /**
     * Every hideDialog call also shows its message as a styled toast, so each failure reason
     * passed in is visible on screen.
     */
    override fun hideDialog(fromMsg: String) {
        super.hideDialog(fromMsg)
        toastStyle(fromMsg)
    }

    /**
     * Calls back with a non-empty key on success and with an empty string on any failure; callers
     * branch only on that emptiness.
     */
    private fun userPairKey(callback:(String) -> Unit){

        BleLogger.i("使用配对key==$tempExpire, ${ServerTimeManager.getServerTimeFromLocal() / 1000}")

            // Example: server time 5,000,000 ms gives 5,000 s; a cached key with expire 5,600 is
            // reused, while expire 4,900 (or no cached key) triggers requestBlePairKey.
            if(tempPairKey!!.isNotEmpty() && tempExpire > ServerTimeManager.getServerTimeFromLocal()/1000){
            BleLogger.i("使用配对key111, 直接使用==$tempExpire")
            callback(tempPairKey!!)
        }else{
            BleLogger.i("使用配对key222, 请求接口")
            // 请求接口
            requestBlePairKey {
                    success, key, expire ->
                if(success){
                    tempPairKey = key
                    tempExpire = expire
                    callback(tempPairKey!!)
                }else{
                    callback("")
                }
            }

        }

    }

    /**
     * 请求接口：获取配对指令
     */
    private fun requestBlePairKey(callback:(Boolean, String, Long) -> Unit){
        // Fails fast through the callback so userPairKey still gets an answer and can close the
        // dialog.
        if (meId.isNullOrEmpty()){
            toast("使用配对key, 车辆meid错误, 请退出页面重试")
            callback(false, "data null", 0L)
            return
        }

        val blePairKey = GetBlePairKeyApi()

        val hashMap = HashMap<String, Any>()
        hashMap["meId"] = meId!!

        NetWorkManager.instance()
            .post(this, hashMap, blePairKey, object : HttpCallback<HttpData<GetBlePairKeyApi.Bean?>>(
                this
            ) {
                override fun onStart(call: Call) {
                    Log.i("BleManage", "获取蓝牙配对指令 请求onStart")
                }
                // A response with no data body counts as failure; otherwise the key and expiry are
                // handed on as they arrived.
                override fun onSucceed(data: HttpData<GetBlePairKeyApi.Bean?>) {
                    var bean = data.data
                    if(bean == null){
                        Log.i("BleManage", "获取蓝牙配对指令 失败==data null")
                        callback(false, "data null", 0)
                        return
                    }

                    val pairKey = bean.pairKey
                    Log.i("BleManage", "获取蓝牙配对指令 成功,过期时间==${TimeUtils.formatDate(bean.expire, TimeUtils.Format_TIME8)}")
                    callback(true, pairKey!!, bean.expire!!)
                }
                override fun onFail(e: Exception?) {
                    Log.i("BleManage", "获取蓝牙配对指令 请求失败==$e")
                    // Shows the server's error text when it is present and not empty, otherwise a
                    // generic retry message.
                    toast(e?.message?.takeIf { it.isNotEmpty() } ?: "获取蓝牙配对指令失败, 请重试")
                    callback(false,"request failed",0)
                }
                override fun onEnd(call: Call) {
                    Log.i("BleManage", "获取蓝牙配对指令 请求onEnd")
                }
            })


    }

    /**
     * Expects colon-separated text. Example: "2:x:abc" gives type "2" and secret "abc", which goes
     * to verifyPair; "2:x:" has a blank secret, so the command is rebuilt; "1:a:b" takes the
     * other-type branch; "2:x" has only two parts and is reported as a read error.
     */
    private fun verifyInfo(recvMesg:String){
        runOnUiThread {
            if (recvMesg.isEmpty()) {
                toast("蓝牙读取数据为空")
                return@runOnUiThread
            }
            val msgList = recvMesg.trim().split(":")
            // Requires at least three parts so msgList[2] exists; the isNotEmpty check adds
            // nothing once size is above 2.
            if (msgList.isNotEmpty() && msgList.size > 2) {
                if (msgList[0] == "2") {
                    val secret = msgList[2]
                    if (secret.isBlank()) {
                        userPairKey {
                                pairKey ->
                            if (pairKey.isNotEmpty()) {
                                val carBleCommand =
                                    CarsControlManager.getInstance().getCarBleCommand(1000, pairKey)

                                if (carBleCommand.isEmpty()) {
                                    Log.i("BleManage", "发送指令失败, 指令为空22")
                                    toast("发送指令失败")
                                    hideDialog("发送蓝牙指令为空字符串")
                                    return@userPairKey
                                }
                                // In this branch the rebuilt command is neither displayed nor
                                // sent; only a toast reports the blank secret.
                                toastStyle("读取指令消息密钥为空")
                            } else {
                                toast("获取配对Key失败")
                                hideDialog("请求配对Key接口失败了(接收到蓝牙消息(2))")
                            }
                        }
                    } else {
                        verifyPair(secret)
                    }
                } else {
                    userPairKey {
                            pairKey ->
                        if (pairKey.isNotEmpty()) {
                            val carBleCommand =
                                CarsControlManager.getInstance().getCarBleCommand(1000, tempPairKey!!)

                            if (carBleCommand.isEmpty()) {
                                Log.i("BleManage", "发送指令失败, 指令为空11")
                                toast("发送指令失败")
                                hideDialog("发送蓝牙指令为空字符串")
                                return@userPairKey
                            }
                            toastStyle("读取指令消息类型不为配对Code")
                        } else {
                            toast("获取配对Key失败")
                            hideDialog("请求配对Key接口失败了(接收到蓝牙消息(1))")
                        }
                    }

                }
            } else {
                hideDialog("蓝牙读取数据错误")
                toast("蓝牙读取数据错误")
            }

        }
    }

    /**
     * Sends the cached tempPairKey, so it only verifies correctly after a key has been fetched
     * earlier on this screen.
     */
    private fun verifyPair(secret:String){
        if(meId.isNullOrEmpty()){
            hideDialog("meId为空")
            toast("meId为空")
            return
        }
        requestBlePairVerify(tempPairKey!!, secret){
                isSuccess ->
            hideDialog("配对完成啦==$isSuccess")
            if(isSuccess){
                // Pairing is recorded for this meId only when the server confirms success.
                CarsPairStateManager.getInstance().updatePairState(meId!!, true)
                toast("配对成功")
            }else{
                toast("验证蓝牙配对指令失败")
            }
        }
    }

    /**
     * 请求蓝牙配对验证
     */
    private fun requestBlePairVerify(pairKey:String, secret:String, callback:(Boolean) -> Unit){
        if(meId.isNullOrEmpty()){
            callback(false)
            return
        }

        val request = VerifyBlePairApi()
        val hashMap = java.util.HashMap<String, Any>()
        hashMap["meId"] = meId!!
        hashMap["pairKey"] = pairKey
        hashMap["secret"] = secret

        BleLogger.i("验证蓝牙配信息 meId=${meId}")
        NetWorkManager.instance().post(this, hashMap, request,
            object : HttpCallback<HttpData<Any?>>(this) {
                override fun onStart(call: Call?) {
                    // The dialog text is changed inside runOnUiThread, since it touches the UI
                    // from a network callback.
                    runOnUiThread {
                        refreshDialogMessage("验证蓝牙接口", "")
                    }
                }
                override fun onSucceed(data: HttpData<Any?>) {
                    BleLogger.i("验证蓝牙配对完成 ${data.code}, ${data.message}")
                    if (data.isRequestSuccess) {
                        callback(true)
                    } else {
                        callback(false)
                    }
                }
                override fun onFail(e: java.lang.Exception?) {
                    BleLogger.i("验证蓝牙配对指令 请求失败==$e")
                    // A null exception and one with an empty message both fall back to the generic
                    // retry toast.
                    if (e != null) {
                        if (e.message.isNullOrEmpty()) {
                            toast("蓝牙验证失败, 请重试")
                        } else {
                            toast(e.message)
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



}
