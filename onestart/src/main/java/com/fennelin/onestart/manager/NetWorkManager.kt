/*
 * Sends requests through EasyHttp after signing them. GET signs an empty JSON object, while POST
 * serialises the params map with Gson and signs that exact string. The signature is stored on the
 * api object before the request is built, and only BaseHeaderApi implementations receive one.
 */
package com.fennelin.onestart.manager

import androidx.lifecycle.LifecycleOwner
import com.fennelin.onestart.http.api.BaseHeaderApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.utils.AppLogUtil
import com.google.gson.Gson
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener

/**
 * 网络请求入口：签名后交给 EasyHttp，回调数据为 HttpData
 */
class NetWorkManager private constructor() {

    companion object {
        private val manager: NetWorkManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NetWorkManager()
        }

        @JvmStatic
        fun instance(): NetWorkManager {
            return manager
        }
    }

    private val gson = Gson()

    /**
     * GET 请求，签名内容为空的 json "{}"
     */
    fun <T> get(lifecycleOwner: LifecycleOwner, api: IRequestApi, listener: OnHttpListener<out HttpData<T>?>) {
        // Signing happens before EasyHttp is given the api object.
        sign(api, "{}")
        EasyHttp.get(lifecycleOwner)
            .api(api)
            .request(listener)
    }

    /**
     * POST 请求，参数以 json 提交，签名内容与提交的 json 相同
     */
    fun <T> post(
        lifecycleOwner: LifecycleOwner,
        params: Map<String, Any?>,
        api: IRequestApi,
        listener: OnHttpListener<out HttpData<T>?>
    ) {
        // Serialised once, so the signed text and the sent body are the same string. For example,
        // mapOf("id" to 1) gives {"id":1} for both.
        val json = gson.toJson(params)
        sign(api, json)
        EasyHttp.post(lifecycleOwner)
            .api(api)
            .json(json)
            .request(listener)
    }

    /**
     * 带签名请求头的接口保存 requestSign 的结果，作为 Content-Sign 发送
     */
    private fun sign(api: IRequestApi, json: String) {
        // Apis that are not BaseHeaderApi are sent without a signature.
        if (api !is BaseHeaderApi) return
        try {
            api.mSign = api.requestSign(json)
        } catch (e: Exception) {
            // 客户端私钥未配置时无法签名，请求照常发出，不带 Content-Sign
            AppLogUtil.e("请求签名失败==$e")
        }
    }
}
