/*
 * Handles the response of an authorization-list request for ControlFragment: a loading dialog is
 * shown when the call starts and hidden when it ends. A non-empty list opens WechatAuthDetailAct
 * with its first AuthDetailBean. A null or empty list, or a failed call, goes back to the fragment
 * through requestAuthListFailed.
 */
package com.fennelin.onestart.ui.fragment

import android.content.Intent
import android.os.Bundle

import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.AuthDetailBean
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.ui.activity.WechatAuthDetailAct
import com.fennelin.onestart.utils.runOnMainThread

import okhttp3.Call

internal class AuthListCallback(
    private val fragment: ControlFragment
) : HttpCallback<HttpData<CommonList<AuthDetailBean>>>(fragment) {

    override fun onStart(call: Call) {
        this.fragment.showDialog()
    }

    override fun onEnd(call: Call) {
        this.fragment.hideDialog()
    }

    override fun onSucceed(response: HttpData<CommonList<AuthDetailBean>>) {
        runOnMainThread {
            // The !! throws if the response carries no data object, while a null list inside it is
            // handled below.
            val beanList = response.data!!.list
            if (beanList == null || beanList.isEmpty()) {
                this.fragment.requestAuthListFailed()
            } else {
                val intent = Intent(this.fragment.attachActivity, WechatAuthDetailAct::class.java)
                val bundle = Bundle()
                // Only the first bean is passed on, and the rest of the list is dropped.
                bundle.putParcelable("bundle_bean_key", beanList[0])
                intent.putExtras(bundle)
                this.fragment.startActivity(intent)
            }
        }
    }

    override fun onFail(e: Exception) {
        super.onFail(e)
        this.fragment.requestAuthListFailed()
    }
}
