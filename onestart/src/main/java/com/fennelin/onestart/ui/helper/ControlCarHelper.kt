/*
 * Sends a remote car command for the currently selected car, preferring Bluetooth and falling back
 * to an HTTP request. openBluetooth optionally asks for confirmation, and cmdDialogConfirm
 * resolves both command forms and picks the transport. The Bluetooth result goes through
 * sendMessageEnd, which either reports success or retries over the network. Every outcome ends in
 * sendCmdSuccess or sendCmdFailed, which hide the loading dialog, show a toast or tips dialog, and
 * pass true or false to callback. A shared countdown text blocks new Bluetooth commands for a few
 * seconds after a successful one.
 */
package com.fennelin.onestart.ui.helper

import androidx.lifecycle.lifecycleScope

import com.hjq.base.BaseDialog
import com.hjq.base.event.countDown
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.R
import com.fennelin.onestart.ble.BleConnectManager
import com.fennelin.onestart.ble.callback.IBTMessageListener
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

class ControlCarHelper(
    iBaseView: IBaseView?,
    val callback: ((Boolean) -> Unit)? = null
) : BaseUIHelper(iBaseView) {

    /**
     * Captured by openBluetooth; requestCommand reads its meid and fails with a message when it is
     * null.
     */
    var curSelectBean: CarBean? = null
    private val bleCmdDuration = 6
    /**
     * Empty means no Bluetooth cooldown is running. Otherwise it holds the remaining seconds as
     * text, set to "6" when the timer starts and updated on each tick.
     */
    private var curBleCountdownText = ""

    override fun onDestroy() {
    }

    override fun onInit() {

    }

    fun openBluetooth(msg: String, actionType: Int, showDialog: Boolean = false) {
        curSelectBean = CarsInfoManager.getInstance().curHomeSelectedBean
        if (curSelectBean == null) {
            sendCmdFailed("请选择车辆后重试", true)
            return
        }
        if (showDialog) {
            BlurPromptDialog.Builder(activity!!).setTitle("确认${msg}吗?")
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(object : BlurPromptDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog) {
                        cmdDialogConfirm(msg, actionType)
                    }

                    override fun onCancel(dialog: BaseDialog) {
                    }
                }).create().show()
        } else {
            cmdDialogConfirm(msg, actionType)
        }
    }

    private fun cmdDialogConfirm(msg: String, actionType: Int) {
        val bleCommand = CarsControlManager.getInstance().getCarBleCommand(actionType)
        val netCommand = CarsControlManager.getInstance().getCarNetCommand(actionType)
        // Both forms are required even when Bluetooth is usable, because the network command is
        // also handed to sendMessage and sendMessageEnd falls back to a request with the
        // cmdNetMessage it receives.
        if (bleCommand.isEmpty()) {
            sendCmdFailed("发送指令失败(1)", true)
            return
        }
        if (netCommand.isEmpty()) {
            sendCmdFailed("发送指令失败(2)", true)
            return
        }
        showDialog()
        if (BleManager.getInstance().isCanWriteValue() && BleConnectManager.getInstance()
                .isConnected()
        ) {
            // During the cooldown the command is rejected rather than sent over the network. For
            // example, right after a success the text is "6", so the user is asked to wait 6
            // seconds.
            if (curBleCountdownText.length > 0) {
                sendCmdFailed("请${curBleCountdownText}秒后操作", true)
                return
            }
            BleConnectManager.getInstance()
                .sendMessage(bleCommand, netCommand, msg, object : IBTMessageListener {

                    override fun onBleSendMessageEnd(
                        success: Boolean,
                        errorMsg: String,
                        cmdNetMessage: String,
                        cmdTips: String
                    ) {
                        sendMessageEnd(success, errorMsg, cmdNetMessage, cmdTips)
                    }
                })
        } else {
            // Without a writable, connected Bluetooth link the command goes straight to the server
            // in its network form.
            requestCommand(netCommand, msg)
        }
    }

    private fun startBleTimer() {
        // Refuses to restart while a countdown is running, so each cooldown runs the full
        // bleCmdDuration from the success that started it.
        if (curBleCountdownText.isNotEmpty()) {
            AppLogUtil.i("---蓝牙倒计时未结束" + curBleCountdownText + ", 不能开始")
            return
        }
        activity?.countDown(bleCmdDuration, {
            AppLogUtil.i("---蓝牙间隔倒计时开始")
            curBleCountdownText = bleCmdDuration.toString()
        }, {
            AppLogUtil.i("---蓝牙间隔倒计时进行中" + it)
            curBleCountdownText = it
        }, {
            AppLogUtil.i("---蓝牙间隔倒计时结束")
            curBleCountdownText = ""
        })
    }

    //发送完成
    private fun sendMessageEnd(
        success: Boolean,
        errorMsg: String,
        cmdNetMessage: String,
        cmdTips: String
    ) {
        AppLogUtil.i("发送蓝牙指令结束:: success=${success}, errorMsg=${errorMsg}, cmdNetMessage=${cmdNetMessage}")
        // Runs in the activity's lifecycle scope; with no activity nothing is reported and
        // callback is never called.
        activity?.lifecycleScope?.launch {
            if (success) {
                startBleTimer()
                sendCmdSuccess(true, cmdTips)
            } else {
                // A failed Bluetooth send is retried over HTTP with cmdNetMessage, using cmdTips
                // as the success text. Only an empty network command ends in failure here.
                if (cmdNetMessage.isEmpty()) {
                    sendCmdFailed("发送指令失败(2)(2)", true)
                    return@launch
                }
                requestCommand(cmdNetMessage, cmdTips)
            }
        }
    }

    private fun sendCmdFailed(msg: String?, showToast: Boolean = false) {
        runOnMainThread {
            hideDialog()
            if (!msg.isNullOrEmpty()) {
                if (showToast) {
                    toast(msg)
                } else {
                    TipsDialog.Builder(activity!!)
                        .setIcon(R.drawable.tips_error_ic)
                        .setMessage(msg).show()
                }
            }
        }
        // callback is invoked directly rather than inside the runOnMainThread block, so it runs on
        // whatever thread reported the result.
        callback?.let {
            it(false)
        }
    }

    private fun sendCmdSuccess(fromBle: Boolean, msg: String, showToast: Boolean = false) {
        runOnMainThread {
            hideDialog()
            if (msg.isNotEmpty()) {
                if (showToast) {
                    toast(msg)
                } else {
                    // The text gets the "蓝牙" prefix only for Bluetooth results and always ends
                    // with "成功".
                    TipsDialog.Builder(activity!!)
                        .setIcon(R.drawable.ic_tips_finish)
                        .setMessage(
                            "${if (fromBle) "蓝牙" else ""}${msg}成功"
                        ).show()
                }
            }
        }
        callback?.let {
            it(true)
        }
    }

    private fun requestCommand(command: String, msg: String) {
        if (curSelectBean == null) {
            sendCmdFailed("当前车辆数据不正确(请求)", true)
            return
        }
        val map = HashMap<String, String?>()
        map["meId"] = curSelectBean?.meid
        map["command"] = command
        // Needs lifecycleOwner, so the view must implement LifecycleOwner. The body carries meId
        // and command, and onStart and onEnd show and hide the loading dialog around the call.
        NetWorkManager.instance().post(
            lifecycleOwner!!, map, CarCommandApi(), object : HttpCallback<HttpData<CommonStateMessageBean>>(okHttpListener) {
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<CommonStateMessageBean>) {
                    val result = data.getData() ?: return sendCmdFailed("发送指令失败", false)
                    // State 1 is the only success value. Any other state shows the server's
                    // message, and a missing data body shows a generic failure dialog.
                    if (result.state == 1) {
                        sendCmdSuccess(false, msg, false)
                    } else {
                        sendCmdFailed(result.message, false)
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    // A null exception or message leaves msg empty, so no dialog appears, but
                    // callback still receives false.
                    sendCmdFailed(e?.message, false)
                }
            })
    }

}
