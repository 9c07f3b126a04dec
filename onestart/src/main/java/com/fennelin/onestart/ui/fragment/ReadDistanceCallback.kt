/*
 * Handles the reply to a request that reads the car window status. A loading dialog is shown when
 * the call starts and hidden when it ends. A successful reply yields the up and down window
 * values, which are posted to the UI thread in a WindowStatusSuccessAction. An empty body, an
 * exception or a failed request each call onCarWindowStatusFailed instead.
 */
package com.fennelin.onestart.ui.fragment

import cn.belromex.convertmainthread.ConvertMainThread
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.BleDistanceBean
import com.fennelin.onestart.utils.AppLogUtil
import okhttp3.Call

/**
 * 获取车窗状态Callback
 */

class ReadDistanceCallback(
    private val fragment: ControlFragment
) : HttpCallback<HttpData<BleDistanceBean>>(
    fragment
) {
    override fun onStart(call: Call) {
        // 显示加载Dialog
        fragment.showDialog("读取配置...")
    }

    override fun onEnd(call: Call){
        fragment.hideDialog()
    }

    override fun onSucceed(data: HttpData<BleDistanceBean>) {
        try {
            if (data.data != null) {
                // A missing upWindow or downWindow value becomes 0 rather than aborting.
                val windowUpStatus = data.data?.upWindow ?: 0
                val windowDownStatus = data.data?.downWindow ?: 0
                AppLogUtil.i("读取车辆车窗状态成功:::windowUpStatus==$windowUpStatus,windowDownStatus==$windowDownStatus")
                ConvertMainThread.runOnUiThread(
                    WindowStatusSuccessAction(fragment, windowUpStatus, windowDownStatus)
                )
            }else{
                fragment.onCarWindowStatusFailed()
            }
        } catch (e: Exception) {
            // Any exception here, including one from posting the action, is reported to the
            // fragment as a failure.
            e.printStackTrace()
            fragment.onCarWindowStatusFailed()
        }
    }

    override fun onFail(e: Exception) {
        super.onFail(e)
        AppLogUtil.i("requestReadDistance=====执行请求失败了================")
        fragment.onCarWindowStatusFailed()
    }
}
