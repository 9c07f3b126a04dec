/*
 * Runs the Bluetooth pairing screen for a vehicle, leaving the key request, the verification
 * request and the car id to subclasses. A button click asks for BLE permissions, then
 * startToConnect gets a pair key (cached or from requestBlePairKey) and calls requestBleInfo,
 * which starts a scan when no link exists. The BleManager callbacks then move the flow forward:
 * connect code 3 starts a 5 s timeout, code 4 stops it and calls requestBleInfo again, which
 * writes command 1000 and polls reads. onReceiveMsg splits the reply on colons and passes the
 * third field to verification. Every failure goes through dismissActLoading, which retries or
 * starts a cooldown whose end time is saved in SystemConfigManager so a reopened page resumes it.
 */
package com.fennelin.onestart.ui.activity

import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.base.bean.event.AddCarFinishEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.base.event.countDown
import com.hjq.shape.view.ShapeButton
import com.hjq.widget.view.StepView
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.config.BleState
import com.fennelin.onestart.config.SystemConfigManager
import com.fennelin.onestart.manager.ActivityManager
import com.fennelin.onestart.manager.CarsControlManager
import com.fennelin.onestart.manager.CarsPairStateManager
import com.fennelin.onestart.manager.ServerTimeManager
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.utils.isOnMainThread
import com.elnedor.lock.bluetooth.BleManager
import com.elnedor.lock.bluetooth.utils.BleLogger
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * desc   : 蓝牙配对页面基类（通用逻辑）
 */
abstract class BaseBlePairActivity : AppActivity() {

    /**
     * Supplies the car id; verifyPair stops when it is empty, and pairBleSendCmd refuses to start
     * when it is empty unless isFromAddCar is true.
     */
    abstract fun getCarMeId(): String
    // 判断是否从添加车辆页面跳转过来的
    abstract fun isFromAddCar():Boolean
    // 请求配对key
    abstract fun requestBlePairKey(callback: (Boolean, String, Long) -> Unit)

    /**
     * Receives the cached tempPairKey and the secret taken from the third colon field of a pairing
     * reply; passing true to the callback counts as a finished pairing.
     */
    abstract fun requestBlePairVerify(pairKey: String, secret: String, callback: (Boolean) -> Unit)

    // 初始状态
    internal var isScanStart = false
    /**
     * Set true once a pairing reply with a non-blank secret arrives, which ends the sendReadCmd
     * polling loop; startToConnect clears it for each new attempt.
     */
    internal var isReadData = false
    /**
     * Reset on every onScanStart and set by onScanTarget; onScanEnd uses it to choose between
     * scanEndNotify and the "not found" dialog.
     */
    internal var scanTarget = false
    /**
     * Counts connect results with code 4 since the last button-started attempt; once it is at
     * least 1, scanEndNotify ignores the end of the scan.
     */
    internal var systemPairedSuccessIndex = 0
    /**
     * Built on the first scan that misses the target, then reused so the tips dialog is never
     * created twice.
     */
    internal var messageTipsDialog: MessageDialog.Builder? = null
    /**
     * Expiry of tempPairKey in seconds, compared with the server time divided by 1000 in
     * userPairKey.
     */
    private var tempExpire = 0L

    val stepView: StepView? by lazy { findViewById<StepView>(com.fennelin.onestart.R.id.ble_pair_step_view) }
    /**
     * Its enabled state also serves as the cooldown flag: startCountdown does nothing while it is
     * disabled, and dismissActLoading only toasts and starts a cooldown while it is enabled.
     */
    private val btnBlePair: ShapeButton? by lazy { findViewById(com.fennelin.onestart.R.id.btn_confirm) }
    private val tvBleDesInfo: TextView? by lazy { findViewById(com.fennelin.onestart.R.id.tv_ble_des_info) }

    /**
     * Cached key, reused by userPairKey until tempExpire passes; every command 1000 on this page
     * is built from it.
     */
    internal var tempPairKey = "" // 配对key
    /**
     * Set from the connect callback with code 3, and cleared on disconnect, on other error codes
     * and on the read timeout.
     */
    internal var tempPairedBleMac = "" // 正在操作的蓝牙地址

    // 读取消息处理
    private var curWriteIndex = 0
    /**
     * With curReadIndex starting at 1, sendReadCmd reads at most three times before it reports a
     * timeout.
     */
    private val maxReadCount = 3
    private var curReadIndex = 1
    /**
     * sendWriteCmd keeps working while curWriteIndex is at most 10; a call after that goes to the
     * failure path.
     */
    private val maxWriteCount = 10

    // 临时bleResultKey
    internal var tempBleResultKey = ""

    //蓝牙配对相关任务
    private var readMsgTimer: Timer? = null

    // 配对间隔策略
    internal var singleConnectCount = 1
    internal val singleMaxCount = 1
    /**
     * Cooldown length in seconds; initData sets it to 60 before any use.
     */
    private var mFailCountDownTime = 600

    override fun getLayoutId(): Int {
        return com.fennelin.onestart.R.layout.activity_bluetooth_pair
    }

    /**
     * Sends clicks on the confirm button to onClick, which starts the permission request.
     */
    override fun initView() {
        setOnClickListener(com.fennelin.onestart.R.id.btn_confirm)
    }

    /**
     * Moves the update onto the UI thread, because the BLE callbacks below call it from whatever
     * thread they run on.
     */
    fun setDialogMessage(msg: String) {
        runOnUiThread {
            refreshDialogMessage(msg)
        }
    }

    /**
     * Pairing path for an existing car. It checks the car id before the network call, and on
     * success it records the pair state, clears the cooldown and closes the page.
     */
    internal fun verifyPair(secret: String) {
        val meId = getCarMeId()
        if (meId.isEmpty()) {
            dismissActLoading("meId为空")
            toast("meId为空"); return
        }
        requestBlePairVerify(tempPairKey, secret) {
            // success=true makes dismissActLoading only hide the dialog, so a failed verification
            // shows a toast but triggers no retry and no cooldown.
            dismissActLoading("配对完成啦==$it", true);
            if (it) {
                // 标记下配对成功
                CarsPairStateManager.getInstance().updatePairState(meId, true)
                toast("配对成功"); setButtonEnable(); finish()
            } else {
                toast("验证蓝牙配对指令失败")
            }
        }
    }

    /**
     * Pairing path from the add-car flow, which has no car id to check. On success it closes the
     * three add-car screens and this page, then broadcasts that a car was added.
     */
    internal fun verifyPairFromAddCar(secret: String) {
        requestBlePairVerify(tempPairKey, secret) {
            BleLogger.i("验证车辆成功---$it ${isOnMainThread()}")
            dismissActLoading("配对完成啦==$it", true)
            if (it) {
                toast("绑定成功!")
                // 结束这几个页面
                ActivityManager.getInstance().finishActivity(AddCarActivity::class.java)
                ActivityManager.getInstance().finishActivity(AddCarFromCarActivity::class.java)
                ActivityManager.getInstance().finishActivity(AddCarFromBikeActivity::class.java)
                setButtonEnable()
                finish()
                //通知车辆列表界面
                BleLogger.i("验证车辆成功---发送通知--开始------")
                // The event is keyed by the class name of AddCarFinishEvent and posted with zero
                // delay through the application-scoped EventBus.
                ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
                    .postEvent(
                        AddCarFinishEvent::class.java.name,
                        AddCarFinishEvent(),
                        0L
                    )
                BleLogger.i("验证车辆成功---发送通知--结束------")
            } else {
                toast("验证蓝牙配对指令失败")
            }
        }
    }

    override fun initData() {
        if (Build.MANUFACTURER.uppercase(Locale.getDefault()).contains("HUAWEI")) {
        }
        // The same value is shown in the help text below and used as the failure cooldown.
        mFailCountDownTime = 60
        tvBleDesInfo?.text =
            "1.需蓝牙配对成功后即可进行车辆控制\n2.蓝牙配对失败后请等待${mFailCountDownTime}秒后再次进行配对"

        // 添加监听
        BleManager.getInstance().addOnBleConnectCallback(bleConnectCallback)
        // Called after the callback is registered, so an unfinished cooldown from an earlier visit
        // shows again on the button.
        startTimerFromInit()
    }

    /**
     * Drops any system BLE link, then stores the cooldown end as an absolute time in seconds; with
     * the clock at 1,000,000 s it stores 1,000,060.
     */
    private fun startTimerFromClick() {
        // 断开系统蓝牙连接
        BleManager.getInstance().disConnectSystemBle()
        SystemConfigManager.blePairCountdownSeconds = System.currentTimeMillis() / 1000 + mFailCountDownTime
        // 启动定时器
        startCountdown(mFailCountDownTime)
    }

    /**
     * Works out the time left on the stored cooldown; a stored 1,000,060 at current time 1,000,020
     * gives 40 s. A zero value, or one within a second of now, starts nothing.
     */
    private fun startTimerFromInit() {
        val tempTime = SystemConfigManager.blePairCountdownSeconds
        val currentTime = System.currentTimeMillis() / 1000
        if (tempTime <= 0 || tempTime <= currentTime + 1) {
            return
        }
        val countTime = (tempTime - currentTime).toInt()
        startCountdown(countTime)
    }

    /**
     * The button label counts down through the tick callback, and the finish callback re-enables
     * the button and clears the stored deadline.
     */
    private fun startCountdown(time: Int) {
        // A disabled button means a countdown is already running, so a second one never starts.
        if (btnBlePair?.isEnabled == false) return
        btnBlePair?.isEnabled = false
        btnBlePair?.text = "${time}后重试"
        countDown(
            time,
            {},
            {
                btnBlePair?.text = "${it}后重试"
            },
            {
                setButtonEnable()
            }
        )
    }

    /**
     * Clearing the saved deadline here stops startTimerFromInit from resuming a cooldown that is
     * over or that a success has cancelled.
     */
    private fun setButtonEnable() {
        btnBlePair?.isEnabled = true
        btnBlePair?.text = "开始配对"
        SystemConfigManager.blePairCountdownSeconds = 0L
    }

    /**
     * The permission flow calls onRequestBlePermissionsSuccess when it succeeds, and that starts a
     * fresh attempt with isInit true.
     */
    override fun onClick(view: View) {
        if (view.id == com.fennelin.onestart.R.id.btn_confirm) {
            startRequestBlePermissions()
        }
    }

    override fun onRequestBlePermissionsSuccess() {
        startToConnect(true)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * isInit is true only for a button-started attempt; retries from dismissActLoading keep the
     * counters so the retry limit can take effect.
     */
    private fun startToConnect(isInit: Boolean = false) {
        if (isInit) {
            BleLogger.i("--------开启了蓝牙连接之路(初始化)---------")
            systemPairedSuccessIndex = 0
            singleConnectCount = 1
        } else {
            BleLogger.i("--------开启了蓝牙连接之路($singleConnectCount)---------")
        }
        // With isScanStart false, onBleConnectEnd ignores connect results until this attempt
        // starts a scan.
        isScanStart = false
        isReadData = false
        pairBleSendCmd()
    }

    private fun pairBleSendCmd() {
        // 这里判断是因为如果从添加车辆界面跳转过来, meId为空
        if (!isFromAddCar() && getCarMeId().isEmpty()) {
            toast("车辆meid错误, 请退出页面重试")
            return
        }
        // The loading dialog opens before the network request, and every later failure path closes
        // it through dismissActLoading.
        showActLoading("按钮点击, pairBleSendCmd()")
        setDialogMessage("请求接口...")
        userPairKey { key ->
            if (key.isNotEmpty()) {
                requestBleInfo()
            } else {
                // success=true here, so a failed key request only hides the dialog and starts no
                // cooldown.
                dismissActLoading("请求配对Key接口失败了", true)
            }
        }
    }

    /**
     * 第一步请求配对Key接口
     */
    internal fun userPairKey(callback: (String) -> Unit) {
        // Example: with tempExpire 1,700 and the server time at 1,650,000 ms (1,650 s), a
        // non-empty cached key is returned without a request.
        BleLogger.i("使用配对key==${tempExpire}, ${ServerTimeManager.getServerTimeFromLocal() / 1000}")
        if (tempPairKey.isNotEmpty() && tempExpire > ServerTimeManager.getServerTimeFromLocal() / 1000) {
            // 直接返回, 内存缓存
            BleLogger.i("使用配对key111, 直接使用==$tempExpire")
            callback(tempPairKey)
        } else {
            BleLogger.i("使用配对key222, 请求接口")
            requestBlePairKey { suc, key, expire ->
                if (suc) {
                    tempPairKey = key
                    tempExpire = expire
                    callback(key)
                } else {
                    // Failure is reported as an empty string, which every caller treats as
                    // failure; the cached key and expiry stay as they were.
                    callback("")
                }
            }
        }
    }

    /**
     * 第二步配对/连接蓝牙
     */
    internal fun requestBleInfo(bleState: BleState = BleState.STATE_DEFAULT) {
        // The first call usually finds no link and starts a scan; after a connect result with code
        // 4, this runs again with STATE_CONNECT_SUCCESS and sends the command.
        BleLogger.i("执行请求requestBleInfo() ====== ${bleState.value}")
        if (!BleConnectManager.getInstance().isConnected(isFromAddCar())) {
            BleConnectManager.getInstance().startBleScan(true, "配对页面未连接, 扫描连接蓝牙操作")
            return
        }
        userPairKey { key ->
            if (key.isNotEmpty()) {
                // 发送获取蓝牙证书的一条命令
                val sendCmd = CarsControlManager.getInstance().getCarBleCommand(1000, tempPairKey)
                if (sendCmd.isEmpty()) {
                    BleLogger.i("发送指令失败, 指令为空33")
                    toast("发送指令失败")
                    dismissActLoading("发送蓝牙指令为空字符串", false)
                    return@userPairKey
                }
                showActLoading("请求蓝牙信息, requestBleInfo()")
                // Resetting the counter makes the next sendWriteCmd call do a real write instead
                // of the read-only step at index 1.
                curWriteIndex = 0
                sendWriteCmd(sendCmd, "配对成功或者蓝牙连接成功", bleState)
            } else {
                toast("获取配对Key失败")
                dismissActLoading("请求配对Key接口失败了(配对成功或者蓝牙连接成功)", false)
            }
        }
    }

    /**
     * Each call raises curWriteIndex. At index 1 it only schedules a read; at every other index up
     * to 10 it writes the command and restarts read polling.
     */
    private fun sendWriteCmd(cmdMessage: String, msg: String, bleState: BleState = BleState.STATE_DEFAULT) {
        BleLogger.i("执行方法sendWriteCmd---$cmdMessage,$msg")
        if (BleConnectManager.getInstance().isConnected(isFromAddCar()) && curWriteIndex <= maxWriteCount) {
            // Post-increment: the comparison uses the old value, so the second call since the
            // reset (counter 1) skips the write.
            if (curWriteIndex++ == 1) {
                postDelayed({ sendReadCmd() }, 1000)
            } else {
                //发送消息
                val writeResult = BleConnectManager.getInstance().sendMessageFromPair(cmdMessage) {
                    BleLogger.i("配对页面-发送消息==${if (it == 1) "结束" else "发送中"}")
                }
                // A write the manager rejects goes straight to the failure path instead of
                // polling.
                if (!writeResult) {
                    BleLogger.i("发送蓝牙指令失败:写入次数=$curWriteIndex, $cmdMessage")
                    dismissActLoading("发送蓝牙指令彻底失败了333", false)
                    return
                }
                BleLogger.i("开始发送指令($msg):写入次数=$curWriteIndex, $writeResult, $cmdMessage")
                // Resets the read budget so polling gets its full three reads after each write.
                curReadIndex = 1
                postDelayed({ sendReadCmd() }, 1500)
            }
        } else {
            // Reached when the link is down or more than 10 writes have been made since the last
            // reset.
            toast("发送蓝牙指令失败(01)")
            dismissActLoading("发送蓝牙指令彻底失败了222", false)
        }
    }

    /**
     * 尝试读取数据
     */
    private fun sendReadCmd() {
        // Ends the polling loop once onReceiveMsg has accepted a pairing reply.
        if (isReadData) {
            Log.i("BleManage", "已经读取到数据了")
            return
        }
        // Example: a write sets the index to 1 and reads follow at 1.5, 2.5 and 3.5 s, raising it
        // to 4; the call at 4.5 s fails the attempt as a timeout.
        if (curReadIndex > maxReadCount) {
            toast("读取数据超时")
            dismissActLoading("数据读取超时了")
            return
        }
        curReadIndex++
        isReadData = false
        // The read happens inside the log message; its returned value is only logged and never
        // parsed by this method.
        Log.i(
            "BleManage",
            "发送读取指令==${BleManager.getInstance().readBleHexStrValue()}"

        )
        // Runs again every second until a reply is accepted or the read limit is passed.
        postDelayed({ sendReadCmd() }, 1000)
    }

    // 封装个showDialog的方法
    private fun showActLoading(msg: String = "") {
        // The isShowDialog check stops several calls in the same flow from stacking dialogs.
        runOnUiThread {
            if (!isShowDialog) {
                Log.i("BleManage", "开启弹窗, $msg")
                showDialog()
            }
        }
    }

    /**
     * Central exit for an attempt. success only hides the dialog; a failure either retries through
     * startToConnect or, at the retry limit, shows a toast and starts the cooldown. msg is only
     * logged.
     */
    private fun dismissActLoading(msg: String, success: Boolean = false, showTips: String = "") {
        runOnUiThread {
            // Callbacks and delayed posts can arrive after the page is closed; this guard stops
            // them from touching the UI.
            if (isDestroyed) return@runOnUiThread
            if (success) {
                hideDialog()
            } else {
                BleLogger.e("关闭弹窗, 次数$singleConnectCount, 进入下一次连接, $msg")
                if (singleConnectCount >= singleMaxCount) {
                    // 这里判断下, 倒计时只有在当前没有结束倒计时的时候才会显示
                    if (btnBlePair?.isEnabled == true) {
                        // A non-empty showTips replaces the default "pairing failed" toast.
                        if (showTips.isNotEmpty()) {
                            toast(showTips)
                        } else {
                            toast("配对失败")
                        }
                        // 开始倒计时
                        startTimerFromClick()
                    } else {
                        BleLogger.e("当前按钮已禁用,不做异常提示")
                    }
                    hideDialog()
                } else {
                    // Raises the count before retrying, so each failure uses up one retry until
                    // singleMaxCount is reached.
                    singleConnectCount++
                    // 二次连接蓝牙
                    startToConnect()
                }
            }
        }
    }

    /**
     * Stops the timeout timer and unregisters the callback so no BLE event reaches this page after
     * it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopReadMsgTimer()
        // 移除配对回调
        BleManager.getInstance().removeOnBleConnectCallback(bleConnectCallback)
    }

    /**
     * Registered in initData and removed in onDestroy; these BleManager events drive the flow
     * after the scan starts.
     */
    private val bleConnectCallback: BleManager.OnBleConnectCallback = object : BleManager.OnBleConnectCallback {
        override fun onScanStart( ) {
            // Lets onBleConnectEnd act only on connections that follow a scan started after the
            // last startToConnect.
            isScanStart = true // 标记真的扫描操作了
            BleLogger.i("-----蓝牙扫描--开始--主线程=${Looper.myLooper() == Looper.getMainLooper()}")
            setDialogMessage("扫描蓝牙...")
            scanTarget = false
        }

        // Runs when a scan ends. If the target was seen, it checks the link state; if not, it
        // closes the loading dialog and shows the tips dialog.
        override fun onScanEnd() {
            val connectStatus = BleManager.getInstance().isBleConnecting
            BleLogger.i("-----蓝牙扫描结束(1)---主线程=${Looper.myLooper() == Looper.getMainLooper()}, 扫描到目标=${scanTarget}, 是否连接中=${connectStatus}, $singleConnectCount")
            if (scanTarget) {
                // After a retry has raised singleConnectCount above the limit, the check waits 3.5
                // s so a connection still in progress can report first.
                if(singleConnectCount > singleMaxCount){
                    postDelayed({ scanEndNotify() }, 3500)
                }else{
                    scanEndNotify()
                }
            } else {
                // 未扫描到目标蓝牙, 提示可能的原因
                runOnUiThread {
                    // success=true, so a scan that misses the target shows the tips dialog instead
                    // of starting a cooldown.
                    dismissActLoading("未搜索到蓝牙(扫描结束)", true)
                    // 提示弹窗只创建一次
                    if (messageTipsDialog == null) {
                        messageTipsDialog = MessageDialog.Builder(this@BaseBlePairActivity)
                            .setMessage(
                                "未搜索到对应车辆蓝牙\n可能原因如下:" +
                                        "\n1.蓝牙未在扫描范围内 " +
                                        "\n2.系统可能已连接过蓝牙, 需要手动取消对应蓝牙配对" +
                                        "\n3.蓝牙设备和其他手机已连接, 需要断开"
                            )
                            //确定按钮文本
                            .setConfirm(getString(R.string.common_confirm))
                            .setMessageGravity(Gravity.LEFT)
                            .setCancel("")
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                }

                                override fun onCancel(dialog: BaseDialog?) {
                                }
                            })
                    }
                    // Shows the shared dialog only when it is not already visible, so repeated
                    // scan misses do not stack it.
                    if (!messageTipsDialog!!.isShowing) {
                        messageTipsDialog!!.show()
                    }
                }
            }
        }

        // Skips the check once a connect result with code 4 has arrived. Otherwise the attempt
        // fails only if there is no link and no connection in progress.
        private fun scanEndNotify() {
            if (systemPairedSuccessIndex >= 1) {
                BleLogger.e("-----蓝牙扫描结束, 跳过------$systemPairedSuccessIndex")
                return
            }
            val connectStatus = BleManager.getInstance().isBleConnecting
            BleLogger.i("-----蓝牙扫描结束(2)------$connectStatus $systemPairedSuccessIndex")
            // 扫描到目标, 但还未连接成功的情况
            val pairStatus = BleConnectManager.getInstance().isConnected(isFromAddCar())
            if (!pairStatus) {
                if (connectStatus) {
                    BleLogger.i("=======扫描完成, 正在连接=======")
                } else {
                    BleLogger.i("=======扫描完成, 未连接成功=======")
                    // The third argument becomes the toast text instead of the default failure
                    // message.
                    dismissActLoading("扫描结束未连接", false, "未搜索到对应车辆蓝牙")
                }
            }
        }

        override fun onScanTarget(fromType: Int, device: BluetoothDevice) {
            BleLogger.i(
                "-----蓝牙扫描--扫描到目标蓝牙--fromType==${fromType}, 主线程=${
                    Looper.myLooper() == Looper.getMainLooper()
                }"
            )
            setDialogMessage("开始配对(1)...")
            // onScanEnd reads this flag to decide which branch to take.
            scanTarget = true // 标记到过扫描到
        }

        override fun onPairStart() {
            setDialogMessage("开始配对(2)...")
        }

        override fun onPairEnd(code: Int) {}

        override fun onBleConnectStart() {
            setDialogMessage("连接蓝牙...")
        }

        // Handles connect results by code: 3 arms the timeout, 4 moves on to sending the command,
        // and -3 or any other code fails the attempt.
        override fun onBleConnectEnd(code: Int, address: String?) {
            // A connect result from before this page started a scan is not part of this attempt,
            // so it is ignored.
            if (!isScanStart) {
                BleLogger.e("触发了配对页面连接完成, 但是还未开始扫描蓝牙不执行")
                return
            }
            BleLogger.i("触发了配对页面连接完成 code==$code, address==$address")
            // Stops the 5 s timeout, then after 500 ms asks for the pairing data over the new
            // link.
            if (code == 4) {
                systemPairedSuccessIndex++
                BleLogger.i("=======配对连接成功=======次数==$systemPairedSuccessIndex")
                runOnUiThread {
                    stopReadMsgTimer()
                    postDelayed({
                        requestBleInfo(BleState.STATE_CONNECT_SUCCESS)
                    }, 500)
                }
            } else if (code == 3) {
                // Stores the address and starts the 5 s timeout; if no result with code 4 stops it
                // in time, the timer task fails the attempt.
                BleLogger.i("BaseAct获取服务成功, 设置描述符失败===$address")
                // 这里刚建立连接, 开始处理
                runOnUiThread {
                    tempPairedBleMac = if (address != null) address else ""
                    // 开启监听
                    startReadMsgTimer()
                }
            } else if (code == -3) {
                // Disconnect: clears the address and sends the attempt down the failure path.
                tempPairedBleMac = ""
                runOnUiThread {
                    dismissActLoading("蓝牙断开连接", false)
                }
            } else {
                // 其他异常情况
                tempPairedBleMac = ""
                runOnUiThread {
                    dismissActLoading("蓝牙连接异常(2)", false)
                }
            }
        }

        // Handles the device reply on the UI thread. The reply is split on ":", the first field is
        // its type and the third is the secret. Example: "2:a:s1" sends "s1" to verification,
        // while "1:a:s1" sends the command again.
        override fun onReceiveMsg(recvMesg: String?) {
            // 接收消息
            BleLogger.i("BluetoothPairActivity onReceiveMsg===$recvMesg")
            // 切到主线程处理
            runOnUiThread {
                if (!recvMesg.isNullOrEmpty()) {
                    val datas = recvMesg.trim().split(":")
                    // At least three fields are needed for the third-field lookups below; fewer
                    // fail the attempt.
                    if (datas.size <= 2) {
                        dismissActLoading("蓝牙读取数据错误", false)
                        toast("蓝牙读取数据错误")
                        return@runOnUiThread
                    }
                    // 获取消息类型
                    val type = datas[0]
                    // Any type other than "2" is not a pairing reply; the command is sent again
                    // and the third field is cached.
                    if (type != "2") {
                        // 消息类型不是配对, 重新发送指令
                        userPairKey { key ->
                            if (key.isNotEmpty()) {
                                // 发送获取蓝牙证书的一条命令
                                val sendCmd =
                                    CarsControlManager.getInstance()
                                        .getCarBleCommand(1000, tempPairKey)
                                if (sendCmd.isEmpty()) {
                                    Log.i("BleManage", "发送指令失败, 指令为空11")
                                    toast("发送指令失败")
                                    dismissActLoading("发送蓝牙指令为空字符串", false)
                                    return@userPairKey
                                }
                                // Does not reset curWriteIndex, so the count continues from
                                // requestBleInfo: at 1 it only schedules a read, and past 10 it
                                // fails.
                                sendWriteCmd(sendCmd, "读取指令消息类型不为配对Code")
                                // 缓存临时bleResultKey
                                if (datas[2].isNotEmpty()) {
                                    tempBleResultKey = datas[2]
                                }
                            } else {
                                toast("获取配对Key失败")
                                dismissActLoading(
                                    "请求配对Key接口失败了(接收到蓝牙消息(1))", false
                                )
                            }
                        }
                        return@runOnUiThread
                    }

                    // A pairing reply with a blank secret cannot be verified, so the command is
                    // rebuilt from the returned key and sent again.
                    if (datas[2].isBlank()) {
                        // 密钥为空, 重新发送指令
                        userPairKey { key ->
                            if (key.isNotEmpty()) {
                                // 发送获取蓝牙证书的一条命令
                                val sendCmd =
                                    CarsControlManager.getInstance().getCarBleCommand(1000, key)
                                if (sendCmd.isEmpty()) {
                                    Log.i("BleManage", "发送指令失败, 指令为空22")
                                    toast("发送指令失败")
                                    dismissActLoading("发送蓝牙指令为空字符串", false)
                                    return@userPairKey
                                }
                                sendWriteCmd(sendCmd, "读取指令消息密钥为空")
                            } else {
                                toast("获取配对Key失败")
                                dismissActLoading(
                                    "请求配对Key接口失败了(接收到蓝牙消息(2))", false
                                )
                            }
                        }
                        return@runOnUiThread
                    }
                    // Set before the verification request so the polling loop in sendReadCmd stops
                    // at its next run.
                    isReadData = true
                    // Chooses the verification path; the add-car path does not need a car id.
                    if (isFromAddCar()) {
                        verifyPairFromAddCar(datas[2])
                    } else {
                        verifyPair(datas[2])
                    }
                } else {
                    // Only a toast: the loading dialog stays open and no retry or cooldown starts
                    // here.
                    toast("蓝牙读取数据为空")
                }
            }
        }
    }

    /**
     * 蓝牙接收超时任务
     */
    internal fun startReadMsgTimer() {
        // Stops any earlier timer first, then schedules a fresh task with a 5 s delay and 5 s
        // period; the task stops the timer on its first run, so in practice this is a single 5 s
        // timeout.
        Log.i(
            "BleManage",
            "触发了配对页面倒计时开始",
        )
        try {
            stopReadMsgTimer()
            if ((this.readMsgTimer == null)) {
                this.readMsgTimer = Timer()
            }
            // 定时开始任务
            val task = ReadMsgTimerTask()
            // The task compares itself with this field when it runs, so only the most recently
            // scheduled task can fail the attempt.
            this.readMsgTask = task
            this.readMsgTimer?.schedule(task, 5000, 5000)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Timeout task: it runs on the Timer thread, then switches to the UI thread, stops the timer,
     * clears the address and fails the attempt.
     */
    inner class ReadMsgTimerTask : TimerTask() {
        override fun run() {
            Log.i(
                "BleManage",
                "触发了配对页面倒计时完成",
            )
            runOnUiThread {
                // A run that was already queued before stopReadMsgTimer cancelled or replaced this
                // task finds a different or null field and does nothing.
                if (readMsgTask !== this@ReadMsgTimerTask) return@runOnUiThread
                stopReadMsgTimer()
                tempPairedBleMac = ""
                dismissActLoading("蓝牙连接异常(1)", false)
            }
        }
    }

    //停止定时器
    private var readMsgCount = 0
    /**
     * The current timeout task, used for the identity check in ReadMsgTimerTask.
     */
    private var readMsgTask: ReadMsgTimerTask? = null
    /**
     * Cancels the timer and its task and sets both to null, so a stale queued run fails the
     * identity check and the next startReadMsgTimer creates a new Timer.
     */
    internal fun stopReadMsgTimer() {
        readMsgCount = 0
        if (this.readMsgTimer !== null){
            this.readMsgTimer!!.cancel()
            this.readMsgTimer = null
        }
        if (this.readMsgTask !== null) {
            this.readMsgTask!!.cancel()
            readMsgTask = null
        }
    }
}
