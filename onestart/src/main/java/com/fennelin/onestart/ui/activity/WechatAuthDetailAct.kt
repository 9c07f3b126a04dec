/*
 * Shows one authorization record and lets the user copy its code, cancel it, extend its time, show
 * its QR code, share it as a WeChat mini program or open its renewal list. initData reads either a
 * parcelled AuthDetailBean or an order number from the launching intent, and both paths end in
 * requestCarsInfo. That request's result replaces pageBean and redraws the page through
 * onLoadData. pageBean is the state every click handler reads, and pageOrderNo is the key sent to
 * the detail and cancel requests. Cancelling or extending posts a RefreshAuthListEvent on the
 * application-scope EventBus; sharing first downloads and compresses a thumbnail, then passes it
 * to WxShareUtils.
 */
package com.fennelin.onestart.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.hjq.base.BaseDialog
import com.hjq.base.bean.event.RefreshAuthListEvent
import com.hjq.base.event.ApplicationScopeViewModelProvider
import com.hjq.base.event.EventBus
import com.hjq.http.listener.HttpCallback
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity
import com.fennelin.onestart.http.api.AuthCancelApi
import com.fennelin.onestart.http.api.AuthRecordDetailApi
import com.fennelin.onestart.http.model.HttpData
import com.fennelin.onestart.http.response.AuthDetailBean
import com.fennelin.onestart.http.response.CommonList
import com.fennelin.onestart.manager.NetWorkManager
import com.fennelin.onestart.ui.dialog.MessageDialog
import com.fennelin.onestart.utils.AppLogUtil
import com.fennelin.onestart.utils.CommonUtils
import com.fennelin.onestart.utils.DateTextUtils
import com.fennelin.onestart.utils.ImageUtil
import com.fennelin.onestart.utils.TimeUtils
import com.fennelin.onestart.utils.WxShareUtils
import com.fennelin.onestart.utils.appGlobalScope
import com.fennelin.onestart.utils.runOnMainThread
import com.fennelin.onestart.widget.KeepTimeDialog
import com.fennelin.onestart.widget.WechatQrDialog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call

/**
 * 微信授权列表的详情
 */
class WechatAuthDetailAct : AppActivity() {

    /**
     * Resolved on first access, which comes in onLoadData after the layout from getLayoutId is in
     * place; onLoadData leaves only viewState0 of the three state views visible.
     */
    private val viewState0: View? by lazy { findViewById(R.id.view_state0) }
    private val viewState1: View? by lazy { findViewById(R.id.view_state1) }
    private val viewState2: View? by lazy { findViewById(R.id.view_state2) }
    private val tvOrderNum: TextView? by lazy { findViewById(R.id.tv_order_num) }
    private val tvPassiveCar: TextView? by lazy { findViewById(R.id.tv_passive_auth_car) }
    private val tvTimeLong: TextView? by lazy { findViewById(R.id.tv_auth_time_long) }
    private val tvTimeInfo: TextView? by lazy { findViewById(R.id.tv_auth_time_info) }
    /**
     * Made visible only once onLoadData has data to show.
     */
    private val viewButtons: View? by lazy { findViewById(R.id.view_buttons) }

    override fun getLayoutId() = R.layout.activity_wechat_auth_detail
    /**
     * Null until data arrives from the intent or the detail request; the click handlers read it,
     * and a failed detail request closes the page only while it is still null.
     */
    var pageBean: AuthDetailBean? = null
    /**
     * Order key for both the detail and cancel requests, taken from the bean when one is passed,
     * otherwise from the intent string.
     */
    private var pageOrderNo: String? = null

    /**
     * Registers these ids with the base activity so that taps reach onClick below.
     */
    override fun initView() {
        setOnClickListener(
            R.id.tv_order_num,
            R.id.btn_cancel_auth,
            R.id.btn_wechat_scan,
            R.id.btn_wechat_share,
            R.id.btn_keep_time,
            R.id.keep_time_des
        )
    }

    /**
     * With a bean, the page is drawn at once and then refreshed from the server; without one, a
     * missing or empty order number closes the page before any request. For example, a bean with
     * orderNo "A1" runs onLoadData first, then requestCarsInfo("A1").
     */
    override fun initData() {
        pageBean = getParcelable("bundle_bean_key")
        if (pageBean == null) {
            pageOrderNo = getString("bundle_key_code")
            if (pageOrderNo.isNullOrEmpty()) {
                finish()
                return
            }
        } else {
            pageOrderNo = pageBean?.orderNo
            onLoadData()
        }
        // Runs for both branches, so even a bean passed in the intent is fetched again to show
        // current values.
        requestCarsInfo(pageOrderNo!!)
    }

    /**
     * 请求授权详情
     */
    private fun requestCarsInfo(orderNo: String) {
        val params = hashMapOf("orderNo" to orderNo)
        NetWorkManager.instance()
            .post(
                this,
                params,
                AuthRecordDetailApi(),
                object : HttpCallback<HttpData<AuthDetailBean>>(this@WechatAuthDetailAct) {
                    override fun onStart(call: Call) {
                    }

                    override fun onEnd(call: Call) {
                    }

                    // Replaces the whole bean and redraws; this same path runs again after a
                    // successful time extension.
                    override fun onSucceed(data: HttpData<AuthDetailBean>) {
                        pageBean = data.data
                        onLoadData()
                    }

                    // After the base handling, the page closes only if nothing has been shown yet;
                    // with a bean from the intent or an earlier load, the old data stays on
                    // screen.
                    override fun onFail(e: Exception) {
                        super.onFail(e)
                        if (pageBean == null) {
                            toast("获取数据失败")
                            finish()
                        }
                    }
                })
    }

    /**
     * 页面展示数据
     */
    fun onLoadData() {
        // Resets the state views and buttons each time, so a refresh after an extension redraws
        // the same layout instead of stacking states.
        viewState0?.visibility = View.VISIBLE
        viewState1?.visibility = View.GONE
        viewState2?.visibility = View.GONE
        tvOrderNum?.text = pageBean?.authCode
        viewButtons?.visibility = View.VISIBLE
        //被动授权车牌
        tvPassiveCar?.text = pageBean?.plateNum
        //授权时长
        tvTimeLong?.text =
            TimeUtils.timeLongToString(pageBean?.authEndTime!! - pageBean?.authStartTime!!)
        // The duration above is end minus start, passed as one number to TimeUtils; for start 1000
        // and end 3601000 it gets 3600000. The range text below is then wrapped in parentheses.
        pageBean?.authStartTime?.let {
            tvTimeInfo?.text =
                "(" + DateTextUtils.getAuthTimeFormat2(
                    pageBean?.authStartTime!!,
                    pageBean?.authEndTime!!
                ) + ")"
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Copies the auth code to the clipboard; an empty or missing code makes the tap do
            // nothing.
            R.id.tv_order_num -> {
                val orderNum = pageBean?.authCode
                if (orderNum.isNullOrEmpty()) return
                CommonUtils.copy(this, orderNum)
                toast(R.string.share_platform_copy_hint)
            }
            //取消授权
            R.id.btn_cancel_auth -> {
                // Only the confirm button sends the cancel request, and only when an order number
                // is set; the cancel button just closes the dialog.
                MessageDialog.Builder(this)
                    .setMessage("确认取消当前授权吗?")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            pageOrderNo?.let { requestCancelAuth(it) }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                        }
                    })
                    .show()
            }
            //保持使用时长
            R.id.btn_keep_time -> {
                // The dialog gets the order number and the current end time. A callback value of
                // true means the extension succeeded: it posts a type 2 refresh event, then
                // fetches details again so the new end time appears.
                KeepTimeDialog().setOrderNo(pageBean?.orderNo!!)
                    .setEndMills(pageBean?.authEndTime!!)
                    .setCallBack {
                        if (it) {
                            //保持使用时长成功
                            ApplicationScopeViewModelProvider.getApplicationScopeViewModel(
                                EventBus::class.java
                            )
                                .postEvent(
                                    RefreshAuthListEvent::class.java.name,
                                    RefreshAuthListEvent(type = 2),
                                    0L
                                )
                            requestCarsInfo(pageOrderNo!!)
                        }
                    }.show(supportFragmentManager)
            }
            //扫描二维码框
            R.id.btn_wechat_scan -> {
                val hint = "二维码数据为空, 请重试"
                // The QR dialog opens only for a non-empty code; otherwise a toast asks the user
                // to retry.
                val qrCode = pageBean?.shareParam?.qrCode
                if (qrCode.isNullOrEmpty()) {
                    toast(hint)
                    return
                }
                WechatQrDialog()
                    .setQrCode(qrCode)
                    .show(supportFragmentManager)
            }
            // Missing share data stops here with a toast: no wxApp at all gives the plain hint,
            // while a missing id, path or type gives suffix (1), (2) or (3). The URL, title and
            // description fall back to empty strings, and the image URL may be null.
            R.id.btn_wechat_share -> {
                val hint = "数据为空, 请重试"
                val wxAppBean = pageBean?.shareParam?.wxApp
                if (wxAppBean == null) {
                    toast(hint)
                    return
                }
                val miniProgramUrl = wxAppBean.webpageUrl ?: ""
                val log = "分享地址==${miniProgramUrl}"
                AppLogUtil.i(log)
                val title = wxAppBean.title ?: ""
                val content = wxAppBean.description ?: ""
                val imgUrl = wxAppBean.imagePath
                val miniProgramId = wxAppBean.userName
                val miniProgramPath = wxAppBean.path
                val miniProgramType = wxAppBean.miniprogramType
                if (miniProgramId.isNullOrEmpty()) {
                    toast("${hint}(1)")
                    return
                }
                if (miniProgramPath.isNullOrEmpty()) {
                    toast("${hint}(2)")
                    return
                }
                if (miniProgramType == null) {
                    toast("${hint}(3)")
                    return
                }
                // Set before the download and cleared after the first share, so each tap that
                // reaches this point leads to at most one share call from the callback.
                canShareMiniProgram = true
                AppLogUtil.i("---------------开始调起微信分享----开始下载图片--${imgUrl}-----------")
                // The loading dialog stays up while the image is fetched and is hidden on the main
                // thread as soon as the callback runs.
                showDialog()
                downloadSharePic(imgUrl) {
                    runOnMainThread {
                        hideDialog()
                    }
                    AppLogUtil.i("---------------开始调起微信分享----下载图片结束-----------")
                    if (canShareMiniProgram) {
                        shareWechatMiniProgram(
                            it,
                            miniProgramUrl,
                            title,
                            content,
                            miniProgramId,
                            miniProgramPath,
                            miniProgramType
                        )
                        canShareMiniProgram = false
                    }
                }
            }
            // Opens the renewal list and passes the current bean under the same key this page
            // reads in initData.
            R.id.keep_time_des -> {
                val intent = Intent(this, RenewTimeListActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("bundle_bean_key", pageBean)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    /**
     * Share guard read and cleared inside the download callback.
     */
    private var canShareMiniProgram = false

    /**
     * 下载小程序图片
     */
    private fun downloadSharePic(url: String?, callback: (ByteArray?) -> Unit) {
        // An empty URL skips Glide and reports null at once, so shareWechatMiniProgram falls back
        // to the bundled default image.
        if (url.isNullOrEmpty()) {
            AppLogUtil.i("---------------微信分享::图片下载:::null(1111)-----------")
            callback(null)
            return
        }
        AppLogUtil.i("---------------微信分享::图片下载:::外部开始-----------")
        // Uses the application context and loads the image as a Bitmap; the lifecycle overrides
        // below only log and call super.
        Glide.with(applicationContext)
            .asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onStart() {
                    super.onStart()
                    AppLogUtil.i("---------------微信分享::图片下载:::start-----------")
                }

                override fun onDestroy() {
                    super.onDestroy()
                    AppLogUtil.i("---------------微信分享::图片下载:::onDestroy-----------")
                }

                override fun onStop() {
                    super.onStop()
                    AppLogUtil.i("---------------微信分享::图片下载:::onStop-----------")
                }

                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    AppLogUtil.i("---------------微信分享::图片下载:::onLoadStarted-----------")
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    super.onLoadCleared(placeholder)
                    AppLogUtil.i("---------------微信分享::图片下载:::onLoadCleared-----------")
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    try {
                        // Compression runs on the IO dispatcher with a size argument of 32 * 1024
                        // (32768) and JPEG format; the callback is then invoked back on the main
                        // thread.
                        appGlobalScope.launch(Dispatchers.IO) {
                            val bitmapByteArray =
                                ImageUtil.getStaticSizeBitmapByteByBitmap(
                                    resource,
                                    32 * 1024,
                                    Bitmap.CompressFormat.JPEG
                                )
                            runOnMainThread {
                                AppLogUtil.i("---------------微信分享::图片下载:::okay-----------")
                                callback(bitmapByteArray)
                            }
                        }
                    } catch (e: Exception) {
                        AppLogUtil.i("---------------微信分享::图片下载:::null(2222)-----------")
                        callback(null)
                    }
                }

                // A failed load reports null, which again leads to the default image.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    AppLogUtil.i("---------------微信分享::图片下载:::null(2222)-----------")
                    callback(null)
                }
            })
    }

    /**
     * 分享微信小程序
     */
    private fun shareWechatMiniProgram(
        bitmap: ByteArray?, webUrl: String, title: String, content: String,
        miniProgramId: String, miniProgramPath: String, miniProgramType: Int?
    ) {
        // Null bytes mean the download gave nothing, so the bundled default background is decoded
        // and compressed the same way on IO, and the share runs on the main thread.
        if (bitmap == null) {
            try {
                val bgBitmap =
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.ic_default_wechat_app_bg
                    )
                appGlobalScope.launch(Dispatchers.IO) {
                    val bitmapByteArray =
                        ImageUtil.getStaticSizeBitmapByteByBitmap(
                            bgBitmap,
                            32 * 1024,
                            Bitmap.CompressFormat.JPEG
                        )
                    runOnMainThread {
                        AppLogUtil.i("---------------开始调起微信分享11111-----------")
                        WxShareUtils.shareMiniProgram(
                            this@WechatAuthDetailAct, "YOUR_WX_APP_ID",
                            webUrl, title, content, bitmapByteArray,
                            miniProgramId, miniProgramPath, miniProgramType
                        )
                    }
                }
            } catch (e: Exception) {
                runOnMainThread {
                    toast("分享失败(图片处理失败)")
                }
            }
        } else {
            // Downloaded bytes are shared directly, since the download callback already runs on
            // the main thread.
            AppLogUtil.i("---------------开始调起微信分享2222-----------")
            WxShareUtils.shareMiniProgram(
                this@WechatAuthDetailAct, "YOUR_WX_APP_ID",
                webUrl, title, content, bitmap,
                miniProgramId, miniProgramPath, miniProgramType
            )
        }
    }

    /**
     * 跳转至微信小程序
     */
    private fun jumpWechatMiniProgram(
        miniProgramId: String?,
        miniProgramPath: String?,
        miniProgramType: Int?
    ) {
        val wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = miniProgramId
        req.path = miniProgramPath
        if (miniProgramType == 1) {
            req.miniprogramType = 1
        } else if (miniProgramType == 2) {
            req.miniprogramType = 2
        } else if (miniProgramType == 3) {
            req.miniprogramType = 0
        }
        wxApi.sendReq(req)
    }

    /**
     * 取消授权
     */
    private fun requestCancelAuth(orderNo: String) {
        // The loading dialog covers the request from start to end. On success it posts a type 1
        // refresh event, toasts and closes the page; on failure only the base handling runs and
        // the page stays open.
        val paramsMap =
            hashMapOf("orderNo" to orderNo)
        NetWorkManager.instance().post(
            this, paramsMap,
            AuthCancelApi(), object : HttpCallback<HttpData<CommonList<AuthCancelApi.Bean>>>(
                this@WechatAuthDetailAct
            ) {
                override fun onStart(call: Call) {
                    showDialog()
                }

                override fun onEnd(call: Call) {
                    hideDialog()
                }

                override fun onSucceed(data: HttpData<CommonList<AuthCancelApi.Bean>>) {
                    ApplicationScopeViewModelProvider.getApplicationScopeViewModel(EventBus::class.java)
                        .postEvent(RefreshAuthListEvent::class.java.name, RefreshAuthListEvent(1), 0L)
                    toast("取消授权成功")
                    finish()
                }

                override fun onFail(e: Exception) {
                    super.onFail(e)
                }
            }
        )
    }
}
