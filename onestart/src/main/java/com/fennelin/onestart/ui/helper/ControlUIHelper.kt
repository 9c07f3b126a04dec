/*
 * Sends a control command for the currently selected car over Bluetooth or the network, then
 * reports the result through a dialog or toast and the optional callback. openBluetooth picks up
 * the car and may ask for confirmation. cmdDialogConfirm looks up both forms of the command and
 * chooses the channel, and requestCommand posts the network form. After a Bluetooth send,
 * onBleSendMessageEnd either starts the cooldown and reports success, or falls back to the
 * network. curBleCountdownText is the shared cooldown state: while it is non-empty, Bluetooth
 * sends are refused.
 */
package com.fennelin.onestart.ui.helper

import androidx.lifecycle.lifecycleScope

import com.hjq.base.BaseDialog
import com.hjq.base.event.countDown
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.R
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.http.api.CarCommandApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CommonStateMessageBean
import com.fennelin.onestart.manager.CarsControlManager
import com.fennelin.onestart.manager.CarsInfoManager
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.ui.dialog.BlurPromptDialog
import com.fennelin.onestart.ui.dialog.TipsDialog
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.runOnMainThread
import com.elnedor.lock.bluetooth.BleManager

import kotlinx.coroutines.launch

import okhttp3.Call

/**
 * callback gets true from sendCmdSuccess and false from sendCmdFailed, called on the caller's
 * thread rather than inside runOnMainThread.
 */
class ControlUIHelper(
    iBaseView: IBaseView,
    val callback: ((Boolean)->Unit)? = null
) : BaseUIHelper(iBaseView) {

    /**
     * Count handed to countDown for the Bluetooth cooldown; the refusal message shows the
     * remaining value as seconds.
     */
    private val bleCmdDuration: Int = 6
    /**
     * Empty means no cooldown is running; otherwise it holds the remaining count as text, written
     * only by startBleTimer's callbacks.
     */
    private var curBleCountdownText: String = ""
    /**
     * Snapshot of the home-selected car, retaken on each openBluetooth call; later steps read
     * carType and meid from here.
     */
    var curSelectBean: CarBean? = null

    override fun onInit() {

    }

    override fun onDestroy() {

    }

    fun openBluetooth(msg: String, actionType: Int, showDialog: Boolean = false) {
        curSelectBean = CarsInfoManager.getInstance().curHomeSelectedBean
        // With no car selected, this fails with a toast and calls callback with false before any
        // dialog or lookup.
        if (curSelectBean == null) {
            sendCmdFailed("请选择车辆后重试", true)
            return
        }
        if (!showDialog) {
            cmdDialogConfirm(msg, actionType)
        } else {
            BlurPromptDialog.Builder(activity!!)
                .setTitle("确认${msg}吗?")
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(object : BlurPromptDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog) {
                        cmdDialogConfirm(msg, actionType)

                    }
                    override fun onCancel(dialog: BaseDialog) {

                    }
                })
                .create()
                .show()
        }
    }

    private fun cmdDialogConfirm(msg: String, actionType: Int) {
        // Both command forms must be non-empty even when only one channel is used, because a
        // failed Bluetooth send falls back to the network form.
        val bleCmdHexStr: String = CarsControlManager.getInstance().getCarBleCommand(actionType)
        val cmdNetMessage: String = CarsControlManager.getInstance().getCarNetCommand(actionType)
        if (bleCmdHexStr.isEmpty()) {
            sendCmdFailed("发送指令失败(1)", true)
            return
        }
        if (cmdNetMessage.isEmpty()) {
            sendCmdFailed("发送指令失败(2)", true)
            return
        }
        showDialog()
        if (curSelectBean?.carType == 2) {//类型2的车辆强制走网络
            requestCommand(cmdNetMessage, msg)
        } else {
            // Bluetooth is used only when the link is both writable and connected; otherwise the
            // network path is taken.
            if (BleManager.getInstance().isCanWriteValue && BleConnectManager.getInstance().isConnected()) {
                // This check runs after showDialog, so sendCmdFailed also hides that loading
                // dialog again.
                if (curBleCountdownText.isNotEmpty()) {
                    sendCmdFailed("请${curBleCountdownText}秒后操作", true)
                    return
                }
                // onBleSendMessageEnd takes the same network command and tip, so a failed send
                // there can retry over the network.
                BleConnectManager.getInstance().sendMessage(bleCmdHexStr, cmdNetMessage, msg, null)
            } else {
                requestCommand(cmdNetMessage, msg)
            }
        }
    }

    internal fun startBleTimer() {
        if (curBleCountdownText.isNotEmpty()) {
            AppLogUtil.i("---蓝牙倒计时未结束$curBleCountdownText, 不能开始")
            return
        }
        // If activity is null no timer starts and curBleCountdownText stays empty, so no cooldown
        // applies.
        activity?.countDown(bleCmdDuration,{
            AppLogUtil.i("---蓝牙间隔倒计时开始")
            // At start the text is the full duration, for example "6", and each tick then
            // overwrites it.
            curBleCountdownText = "$bleCmdDuration"
        },{
            AppLogUtil.i("---蓝牙间隔倒计时进行中$it")
            curBleCountdownText = it
        },{
            AppLogUtil.i("---蓝牙间隔倒计时结束")
            curBleCountdownText = ""
        })
    }

    /**
     * fromBle adds the Bluetooth prefix to the success tip; an empty msg only hides the dialog.
     */
    private fun sendCmdSuccess(fromBle: Boolean, msg: String, showToast: Boolean = false) {
        runOnMainThread {
            hideDialog()
            if (msg.isNotEmpty()) {
                if (showToast) {
                    toast(msg)
                } else {
                    TipsDialog.Builder(activity!!)
                        .setIcon(R.drawable.ic_tips_finish)
                        .setMessage(if (fromBle) "蓝牙${msg}成功" else "${msg}成功")
                        .show()
                }
            }
        }
        callback?.let {
            it.invoke(true)
        }
    }

    internal fun sendCmdFailed(msg: String?, showToast: Boolean = false) {
        runOnMainThread {
            hideDialog()
            // A null or empty msg shows nothing, but callback still receives false.
            if (!msg.isNullOrEmpty()) {
                if (showToast) {
                    toast(msg)
                } else {
                    TipsDialog.Builder(activity!!)
                        .setIcon(R.drawable.tips_error_ic)
                        .setMessage(msg)
                        .show()
                }
            }
        }
        callback?.let {
            it.invoke(false)
        }
    }

    internal fun requestCommand(command: String, msg: String) {
        // apply returns its non-null receiver, so the elvis branch runs only when curSelectBean is
        // null.
        curSelectBean?.apply {
            val params: HashMap<String, Any?> = HashMap()
            params["meId"] = meid
            params["command"] = command
            NetWorkManager.instance().post(lifecycleOwner!!, params, CarCommandApi(), object : HttpCallback<HttpData<CommonStateMessageBean>>(okHttpListener) {
                override fun onStart(call: Call) {
                    showDialog()
                }
                override fun onEnd(call: Call) {
                    hideDialog()
                }
                override fun onSucceed(data: HttpData<CommonStateMessageBean>) {
                    // A response without a body counts as a failure.
                    val result = data.data ?: return sendCmdFailed("发送指令失败", false)
                    // Only state 1 is success; any other state shows the server's message.
                    if (result.state == 1) {
                        sendCmdSuccess(false, msg)
                    } else {
                        sendCmdFailed(result.message, false)
                    }
                }
                override fun onFail(e: Exception?) {
                    sendCmdFailed(e?.message, false)
                }
            })
        }?:sendCmdFailed("当前车辆数据不正确(请求)", true)
    }

    fun onBleSendMessageEnd(
        success: Boolean,
        errorMsg: String,
        cmdNetMessage: String,
        cmdTips: String
    ) {
        AppLogUtil.i("发送蓝牙指令结束22$success, $errorMsg, $cmdNetMessage")
        // With no activity nothing is launched, so neither a prompt nor callback follows for this
        // send.
        activity?.lifecycleScope?.launch {
            if (success) {
                startBleTimer()
                sendCmdSuccess(true, cmdTips)
            } else {
                // Without a network command there is no fallback, so the failure is final.
                if (cmdNetMessage.isEmpty()) {
                    sendCmdFailed("发送指令失败(2)(2)", true)
                } else {
                    requestCommand(cmdNetMessage, cmdTips)
                }
            }
        }
    }

}
