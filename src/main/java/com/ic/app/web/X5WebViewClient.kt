package com.ic.app.web

import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.LogUtils
import com.ic.app.X5GameWebViewActivity
import com.ic.n999_036.utils.HttpRequestUtils
import com.ic.n999_036.utils.MMKVUtils
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * WebViewClient of the X5 game screen. A finished page is handed to onPageFinished (the screen
 * hides its progress and loading); with game data reporting on, the game page that finished is
 * posted to CONFIG_API together with CONFIG_KEY. Links that are not http(s) open in the app that
 * handles them.
 */
class X5WebViewClient(
    private val activity: X5GameWebViewActivity,
    private val host: String?,
    private val reportGameData: Boolean,
    private val onPageFinished: (WebView, String) -> Unit
) : WebViewClient() {

    companion object {
        private const val TAG = "X5WebViewClient"
        private val reportExecutor = Executors.newSingleThreadExecutor(SecureThreadFactory())

        /** Result of a script run in the game page, only logged. */
        @JvmStatic
        fun handleReceivedValue(value: String) {
            LogUtils.d(TAG, "脚本结果: $value")
        }

        /** Reports a finished game page to the game data API, off the main thread. */
        @JvmStatic
        fun invokeUrlCallback(view: WebView, url: String?): Any? {
            val api = MMKVUtils.getString(MMKVUtils.CONFIG_API, "")
            val key = MMKVUtils.getString(MMKVUtils.CONFIG_KEY, "")
            if (url.isNullOrEmpty() || api.isEmpty()) return Unit
            val data = JSONObject().put("key", key).put("url", url).put("host", Uri.parse(url).host ?: "").toString()
            val context = view.context.applicationContext
            reportExecutor.execute {
                val response = HttpRequestUtils.post(context, api, data, mapOf("Content-Type" to "application/json"), 10_000L)
                LogUtils.d(TAG, "游戏数据上报: ${response?.code}")
            }
            return Unit
        }

        /** True when the url was handed to another app; http(s) urls stay in the web view. */
        @JvmStatic
        fun invokeUrlHandler(view: WebView, url: String?): Any? {
            if (url.isNullOrEmpty() || url.startsWith("http", ignoreCase = true)) return false
            try {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) {
                LogUtils.w(TAG, "无法打开链接: $url", e)
            }
            return true
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        return invokeUrlHandler(view, url) as Boolean
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        onPageFinished.invoke(view, url)
        if (reportGameData) invokeUrlCallback(view, url)
    }
}
