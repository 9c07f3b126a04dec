/*
 * Reports the result of a request that turns auto mode on when state is 1 and off for any other
 * value. A loading dialog covers the call from start to end. On success the slide lock view
 * switches, the phone beeps and vibrates, a toast is shown, and the new state is recorded in
 * BleAutoStateManager. On failure only a toast tells which direction failed.
 */
package com.fennelin.onestart.ui.fragment

import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.http.response.MessageBean
import com.fennelin.onestart.manager.BleAutoStateManager
import com.fennelin.onestart.utils.VibrateUtils
import okhttp3.Call

/**
 * 设置自动模式
 */
class SetBleAutoStateCallback(
    private val fragment: ControlFragment
    , private val state: Int
) : HttpCallback<HttpData<CommonList<MessageBean?>?>>(
    fragment
) {
    override fun onStart(call: Call) {
        fragment.showDialog("开启模式...")
    }

    override fun onEnd(call: Call) {
        fragment.hideDialog()
    }

    override fun onSucceed(data: HttpData<CommonList<MessageBean?>?>) {
        // The mode comes from the fragment's curCarIsMode, not from state, and nothing happens if
        // the view is null.
        fragment.slideLockView?.switchMode(fragment.curCarIsMode)
        VibrateUtils.playBeepSoundAndVibrate(fragment.context)
        if (state == 1) {
            //已经开启自动
            fragment.toastStyle("已开启自动模式")
        } else {
            fragment.toastStyle("已关闭自动模式")
        }
        // This is only reached on success, so a failed request leaves the stored state unchanged.
        BleAutoStateManager.getInstance().changStatus(state)
    }

    override fun onFail(e: Exception) {
        super.onFail(e)
        // Only 1 counts as enabling, so a state of 0 or 2 both show the closing failure message.
        if (state == 1) {
            //开启自动失败
            fragment.toastStyle("开启自动模式失败")
        } else {
            //关闭自动失败
            fragment.toastStyle("关闭自动模式失败")
        }
    }
}
