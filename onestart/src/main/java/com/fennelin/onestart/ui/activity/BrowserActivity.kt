/*
 * Shows a web page in a WebView, started through start() with the URL in an intent extra. Links
 * open in the same view, and the page title becomes the screen title. Back goes through the web
 * history before closing, and the WebView is destroyed along with the activity.
 */
package com.fennelin.onestart.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fennelin.onestart.R
import com.fennelin.onestart.app.AppActivity

/**
 *    desc   : 浏览器界面：用户协议、隐私政策、帮助中心等网页
 */
class BrowserActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_URL = "url"

        @JvmStatic
        fun start(context: Context, url: String?) {
            // A null or empty URL starts nothing.
            if (url.isNullOrEmpty()) {
                return
            }
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra(INTENT_KEY_URL, url)
            // A context that is not an activity, such as the Application, needs a new task to
            // start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val webView: WebView? by lazy { findViewById(R.id.wv_browser_view) }

    override fun getLayoutId(): Int {
        return R.layout.browser_activity
    }

    override fun initView() {
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // 网页里的链接继续在本页打开
                view.loadUrl(request.url.toString())
                return true
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                // An empty or null title keeps the current screen title.
                if (!title.isNullOrEmpty()) {
                    setTitle(title)
                }
            }
        }
    }

    override fun initData() {
        // A null URL returns early and leaves the page blank.
        webView?.loadUrl(getString(INTENT_KEY_URL) ?: return)
    }

    override fun onBackPressed() {
        // Back first walks the page history, and only closes the screen when there is none left.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }
}
