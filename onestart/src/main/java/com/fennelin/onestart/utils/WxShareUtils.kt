/*
 * Sends content to a WeChat chat through the WeChat open SDK, either as a web link with a bitmap
 * thumbnail or as a mini program card with raw thumbnail bytes. Both methods take the same path:
 * create the API object for the given app id, stop with a toast if WeChat is not installed, wrap
 * the share object in a WXMediaMessage, put that into a SendMessageToWX request aimed at a single
 * chat session, and send it. The object keeps no state, so each call stands alone.
 */
package com.fennelin.onestart.utils

import android.content.Context
import android.graphics.Bitmap
import com.hjq.toast.Toaster
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxShareUtils {

    /**
     * 分享网页链接
     * @param context
     * @param webUrl 网页url
     * @param title 分享标题
     * @param content 分享内容
     * @param bitmap 分享图片
     */
    fun shareWeb(
        context: Context?,
        appId: String?,
        webUrl: String?, title: String?, content: String?,
        bitmap: Bitmap?
    ) {
        // apply is inline, so the return inside it leaves shareWeb itself, and nothing is built or
        // sent when WeChat is absent.
        val wxApi = WXAPIFactory.createWXAPI(context, appId).apply {
            // 如果没有安装微信
            if (!isWXAppInstalled) {
                Toaster.show("您还没有安装微信")
                return
            }
        }

        val webpage = WXWebpageObject().apply {
            webpageUrl = webUrl
        }

        val msg = WXMediaMessage(webpage).apply {
            this.title = title
            this.description = content
            // The thumbnail goes in as a Bitmap and is converted by the SDK, while
            // shareMiniProgram takes ready-made bytes instead.
            setThumbImage(bitmap)
        }

        val req = SendMessageToWX.Req().apply {
            transaction = "webpage"
            message = msg
            scene = SendMessageToWX.Req.WXSceneSession // 分享到好友会话
        }

        wxApi.sendReq(req)
    }

    /**
     * 分享小程序
     * @param miniProgramPath 路径
     * @param miniProgramId 小程序ID
     */
    fun shareMiniProgram(
        context: Context?,
        appId: String?,
        webUrl: String?, title: String?, content: String?,
        bitmap: ByteArray?,
        miniProgramId: String?,
        miniProgramPath: String?,
        miniProgramType: Int?
    ) {
        val wxApi = WXAPIFactory.createWXAPI(context, appId).apply {
            // 如果没有安装微信
            if (!isWXAppInstalled) {
                Toaster.show("您还没有安装微信")
                return
            }
        }
        AppLogUtil.i("---------------开始调起微信分享3333333-----------")
        val miniProgram = WXMiniProgramObject().apply {
            this.webpageUrl = webUrl//兼容低版本的网页链接
            userName = miniProgramId//小程序id(原始id)
            path = miniProgramPath//pages/index?id=123
            // A null type falls back to 0.
            miniprogramType = miniProgramType ?: 0//正式版:0/测试版:1/体验版:2
        }

        val msg = WXMediaMessage(miniProgram).apply {
            this.title = title
            this.description = content
            thumbData = bitmap//兼容低版本的网页图片
        }

        val req = SendMessageToWX.Req().apply {
            transaction = "webpage"
            message = msg
            scene = SendMessageToWX.Req.WXSceneSession // 分享到好友会话
        }

        AppLogUtil.i("---------------开始调起微信分享-----------")
        wxApi.sendReq(req)
    }
}
