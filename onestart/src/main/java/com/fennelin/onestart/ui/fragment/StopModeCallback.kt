/*
 * Handles a request that stops the car's current mode. A loading dialog covers the call, and any
 * successful reply tells CarsModeManager to exit the mode.
 */
package com.fennelin.onestart.ui.fragment

import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.http.response.MessageBean
import com.fennelin.onestart.manager.CarsModeManager
import okhttp3.Call

/**
 * 停止汽车模式
 */
class StopModeCallback(
    private val fragment: ControlFragment
) : HttpCallback<HttpData<CommonList<MessageBean?>?>>(
    fragment
) {

    override fun onStart(call: Call) {
        fragment.showDialog("关闭模式...")
    }

    override fun onEnd(call: Call) {
        fragment.hideDialog()
    }

    override fun onSucceed(data: HttpData<CommonList<MessageBean?>?>) {
        // The response body is not read, so every success exits the mode.
        CarsModeManager.getInstance().exitMode()
    }

    override fun onFail(e: Exception) {
        // Failures get no handling beyond the base callback.
        super.onFail(e)
    }
}
