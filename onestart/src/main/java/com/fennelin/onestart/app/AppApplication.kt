/*
 * Application entry point that first stores itself for instance() and then sets up the SDKs in a
 * fixed order. The order is key-value storage, toasts, activity tracking, the default refresh
 * header and footer, the HTTP client with its server and handler, push, and device info.
 * instance() throws until onCreate has assigned the field.
 */
package com.fennelin.onestart.app

import android.app.Application
import cn.jpush.android.api.JPushInterface
import com.fennelin.onestart.BuildConfig
import com.fennelin.onestart.http.model.RequestHandler
import com.fennelin.onestart.manager.ActivityManager
import com.fennelin.onestart.manager.DeviceInfoManager
import com.fennelin.onestart.manager.UserInfoManager
import com.fennelin.onestart.other.AppConfig
import com.hjq.http.EasyConfig
import com.hjq.toast.Toaster
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient

/**
 * 应用入口：初始化存储、网络、Toast、Activity 栈、推送
 */
class AppApplication : Application() {

    companion object {
        private lateinit var application: Application

        @JvmStatic
        fun instance(): Application = application
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any setup, so instance() already works inside every initialisation step.
        application = this
        initSdk(this)
    }

    private fun initSdk(application: Application) {
        // 所有管理类都从 MMKV 读取数据，最先初始化
        MMKV.initialize(application)
        Toaster.init(application)
        ActivityManager.getInstance().init(application)

        // Registered once here, so any SmartRefreshLayout that sets no header or footer of its own
        // gets the classic ones.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }

        // The global HTTP config must exist before the header step below, because addHeader goes
        // through EasyConfig.getInstance().
        EasyConfig.with(OkHttpClient.Builder().build())
            .setServer(AppConfig.getHostUrl())
            .setHandler(RequestHandler())
            .into()
        // 登录后保存的 token 在每次请求中作为 Authorization 发送
        if (UserInfoManager.TOKEN.isNotEmpty()) {
            EasyConfig.getInstance().addHeader("Authorization", UserInfoManager.APP_TOKEN)
        }

        // Push debug logging follows the build type.
        JPushInterface.setDebugMode(BuildConfig.DEBUG)
        JPushInterface.init(application)

        // Runs last, after MMKV has been initialised at the top of this method.
        DeviceInfoManager.init()
    }
}
