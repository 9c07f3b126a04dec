/*
 * Fetches the user's car list and the app's latest version through NetWorkManager, and ties each
 * request to the caller's LifecycleOwner. Car results go first to UserInfoManager.onRefreshCarInfo
 * and then to the caller's callback. requestCarsInfo may deliver cached cars and then fresh ones,
 * while readMyCarsInfo returns the cache alone whenever it is non-empty. Version checks share the
 * requestingVersion flag, so only one runs at a time across all callers of the single instance.
 */
package com.fennelin.onestart.manager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.hjq.http.listener.HttpCallback
import com.hjq.http.listener.OnHttpListener
import com.fennelin.onestart.BuildConfig
import com.fennelin.onestart.http.api.AppVersionApi
import com.fennelin.onestart.http.api.CarsInfoApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.AppVersionBean
import com.fennelin.onestart.http.response.CarBean
import com.fennelin.onestart.http.response.CarsList
import com.fennelin.onestart.ui.dialog.UpdateDialog
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.CommonUtils
import kotlin.jvm.JvmStatic
import okhttp3.Call

class ApiRequestManager {

    /**
     * Set to true when a version check starts and back to false in onEnd or when the owner is
     * destroyed; while it is true, further checks return at once.
     */
    private var requestingVersion = false

    companion object {

        /**
         * Built once, on the first instance() call; with SYNCHRONIZED, threads that race here all
         * receive the same object.
         */
        private val manager: ApiRequestManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiRequestManager()
        }

        @JvmStatic
        fun instance(): ApiRequestManager {
            return manager
        }

    }

    /**
     * 请求车辆信息
     * @param isFirstCache 是否先加载缓存
     * @param finishCallBack 网络请求完成的回调
     * @param callback 请求车辆信息的回调数据
     */
    fun requestCarsInfo(
        lifecycleOwner: LifecycleOwner,
        listener: OnHttpListener<Any>,
        isFirstCache: Boolean = true,
        finishCallBack: ((Boolean) -> Unit)? = null,
        callback: (list: MutableList<CarBean>) -> Unit
    ) {
        // With a non-empty cache, callback and finishCallBack can each run twice: once here,
        // synchronously, and again after the network reply. This cache path calls onRefreshCarInfo
        // without the true flag that the network path passes.
        if (isFirstCache) {
            val cache = CarsInfoManager.getInstance().getCarsFromCache().toMutableList()
            if (cache.isNotEmpty()) {
                AppLogUtil.i("请求车辆数据--加载缓存信息完成")
                UserInfoManager.onRefreshCarInfo(cache)
                callback(cache)
                finishCallBack?.invoke(true)
            }
        }
        // The network request is sent whether or not the cache was delivered above.
        NetWorkManager.instance().get(lifecycleOwner, CarsInfoApi(),
            object : HttpCallback<HttpData<CarsList<CarBean>>>(listener) {
                // The empty override replaces HttpCallback's default start handling, which is
                // never run.
                override fun onStart(call: Call) {
                }

                override fun onSucceed(data: HttpData<CarsList<CarBean>>) {
                    AppLogUtil.i("请求车辆数据--请求车辆信息完成")
                    // A null data or null carGroup becomes an empty list, which is still passed to
                    // the refresh and to callback.
                    val resultList = data.data?.carGroup?.toMutableList() ?: mutableListOf()
                    requestCarsInfoFinish(resultList)
                    callback(resultList)
                }

                // A failure never reaches callback; finishCallBack still runs afterwards from
                // onEnd.
                override fun onFail(e: Exception?) {
                    AppLogUtil.i("请求车辆数据--请求失败")
                    super.onFail(e)
                }

                override fun onEnd(call: Call) {
                    // The argument is true in every case, success or failure.
                    finishCallBack?.invoke(true)
                }
            })
    }

    /**
     * 获取我的车辆信息
     * @param lifecycleOwner LifecycleOwner
     * @param listener OnHttpListener<Any>
     * @param callback 车辆信息的回调数据，请求无数据时为null
     */
    fun readMyCarsInfo(
        lifecycleOwner: LifecycleOwner,
        listener: OnHttpListener<Any>,
        callback: (list: MutableList<CarBean>?) -> Unit
    ) {
        // Cache-first: when the cache has any entries, they are returned and no request is made.
        val cache = CarsInfoManager.getInstance().getCarsFromCache().toMutableList()

        if (cache.isNotEmpty()) {
            AppLogUtil.i("读取车辆数据--读取缓存信息完成")
            callback(cache)
            return
        }
        NetWorkManager.instance().get(lifecycleOwner, CarsInfoApi(),
            object : HttpCallback<HttpData<CarsList<CarBean>>>(listener) {
                override fun onSucceed(data: HttpData<CarsList<CarBean>>) {
                    AppLogUtil.i("读取车辆数据--请求车辆信息完成")
                    val forData = data.data
                    // A null data payload yields null, while a null carGroup inside valid data
                    // yields an empty list, so callers can tell the two apart.
                    if (forData == null) {
                        callback(null)
                        return
                    }
                    val resultList = forData.carGroup?.toMutableList() ?: mutableListOf()
                    requestCarsInfoFinish(resultList)
                    callback(resultList)
                }

                override fun onFail(e: Exception?) {
                    AppLogUtil.i("读取车辆数据--请求失败")
                    super.onFail(e)
                }

                // Empty overrides stop the default start and end handling, so this read drives no
                // loading state through the listener.
                override fun onEnd(call: Call) {
                }

                override fun onStart(call: Call) {
                }

            })
    }

    /**
     * 请求车辆数据完成
     * @param resultList MutableList<CarBean>
     */
    private fun requestCarsInfoFinish(resultList: MutableList<CarBean>) {
        //刷新车辆信息
        UserInfoManager.onRefreshCarInfo(resultList, true)
    }

    /**
     * 请求app的最新版本
     * @param callback  回调状态码，1代表有新版本已处理，-1表示不需要更新，0表示请求失败或无数据
     */
    fun requestAppVersion(
        lifecycleOwner: LifecycleOwner,
        listener: OnHttpListener<Any>,
        callback: ((code: Int) -> Unit)? = null,
        showLoading: Boolean = false
    ) {
        AppLogUtil.i("开启请求App是否有新版本")
        // A duplicate call returns without invoking callback, so its caller gets no status code.
        if (requestingVersion) {
            return
        }
        requestingVersion = true
        // A request cancelled with its owner never reaches onEnd, so the owner's end clears the guard.
        val endWithOwner = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) requestingVersion = false }
        // The observer is added before the request, so the guard is cleared even if the owner is
        // destroyed while the request is in flight.
        lifecycleOwner.lifecycle.addObserver(endWithOwner)
        NetWorkManager.instance().get(lifecycleOwner, AppVersionApi(),
            object : HttpCallback<HttpData<AppVersionBean>>(listener) {
                override fun onStart(call: Call) {
                    // Loading events are forwarded to the listener only when showLoading is true.
                    if (showLoading) {
                        listener.onStart(call)
                    }
                }

                override fun onEnd(call: Call) {
                    AppLogUtil.i("请求新版本----结束")
                    if (showLoading) {
                        listener.onEnd(call)
                    }
                    // Here, or when the owner ends first, the guard is cleared; a new version
                    // check can start only after this request ends.
                    requestingVersion = false
                    // The observer is removed once the guard is cleared, so it does not outlive
                    // this request.
                    lifecycleOwner.lifecycle.removeObserver(endWithOwner)
                }

                override fun onSucceed(data: HttpData<AppVersionBean>) {
                    AppLogUtil.i("请求新版本----成功")
                    // A success with no data reports 0, the same code as a failure.
                    if (data.data == null) {
                        callback?.invoke(0)
                        return
                    }
                    AppLogUtil.i("请求新版本----判断新版本--${data.data!!.android.version}, ${BuildConfig.VERSION_NAME}")
                    // A server version that is not newer than the installed one reports -1 and
                    // shows no dialog.
                    if (!CommonUtils.isUpdateForVersion(
                            data.data!!.android.version,
                            BuildConfig.VERSION_NAME
                        )
                    ) {
                        callback?.invoke(-1)
                        return
                    }
                    //开启弹窗
                    ActivityManager.getInstance().getTopActivity()?.let {
                        AppLogUtil.i("请求新版本----当前栈顶Act==${it::class.java.toString()}")
                        UpdateDialog.Builder(it)
                            .setVersionName(data.data!!.android.version)
                            .setForceUpdate(data.data!!.android.force)
                            .setUpdateLog(data.data!!.android.des)
                            .setDownloadUrl(data.data!!.android.toLink)
                            .show()
                    }
                    callback?.invoke(1)
                }

                override fun onFail(e: Exception?) {
                    // The listener's error handling runs only when showLoading is true, so
                    // background checks fail without notifying it; callback gets 0 either way.
                    if (showLoading) {
                        super.onFail(e)
                    }
                    AppLogUtil.i("请求新版本----失败---${e?.message}")
                    callback?.invoke(0)
                }
            })
    }
}
