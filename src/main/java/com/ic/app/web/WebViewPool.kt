/*
 * Keeps a process-wide pool of pre-configured X5 WebViews so pages can open without waiting to
 * build a view. initialize fills the pool. acquireWebView hands out a pooled or new view, and
 * preloadUrl moves a pooled view into a URL-keyed map until getPreloadedWebView claims it.
 * releaseWebView resets a view, and 500 ms later on the main thread recycleWebViewDeferred puts it
 * back in the pool or destroys it. Every shared collection and flag is touched only inside
 * synchronized on the pool instance, initialize must run first, and destroy resets everything so
 * initialize can run again.
 */
package com.ic.app.web

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import java.util.LinkedList

/**
 * WebView池，用于管理和复用WebView实例
 * 分离创建和加载
 */
class WebViewPool private constructor() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: WebViewPool? = null
        
        /**
         * 延迟回收WebView，确保URL完全清理
         * @param webView 要回收的WebView实例
         * @param pool WebViewPool实例
         */
        private fun recycleWebViewDeferred(webView: WebView, pool: WebViewPool) {
            // This runs on the main looper after releaseWebView's delay and locks the same monitor
            // as the instance methods, so it cannot interleave with acquire, preload or destroy.
            synchronized(pool) {
                val url = webView.url
                // A null, empty or about:blank URL counts as reset. Any other URL means the blank
                // page has not replaced the old one, so the view is destroyed rather than reused.
                if (url != null && url != "about:blank" && url.isNotEmpty()) {
                    LogUtils.w("WebViewPool", "WebView 未完全清理，URL仍为: $url，强制销毁")
                    webView.destroy()
                    return
                }
                
                // 清理完成后再添加到池中
                // A pool destroyed meanwhile takes no view back.
                if (pool.isInitialized && pool.webViewPool.size < pool.poolSize) {
                    pool.webViewPool.add(webView)
                    LogUtils.d("WebViewPool", "WebView已成功回收到池中（暂停状态），当前池大小: ${pool.webViewPool.size}")
                } else {
                    webView.destroy()
                }
            }
        }
        
        fun getInstance(): WebViewPool {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: WebViewPool().also { INSTANCE = it }
            }
        }
    }
    
    // 维护一个WebView池
    private val webViewPool = LinkedList<WebView>()

    // 正在使用的WebView集合
    private val inUseWebViews = mutableSetOf<WebView>()

    // 预加载的URL映射，用于记录每个WebView预加载的URL
    private val preloadedUrls = mutableMapOf<WebView, String>()

    /**
     * Holds the application context, so the pool never keeps an Activity alive. It is null until
     * initialize succeeds and again after destroy.
     */
    private var context: Context? = null
    private var isInitialized = false
    /**
     * This is both the number of views built in initialize and the cap on how many recycled views
     * are kept.
     */
    private var poolSize = 2
    
    /**
     * 初始化WebViewPool
     * @param context 上下文
     * @param poolSize 池大小
     */
    fun initialize(context: Context, poolSize: Int = 2) {
        synchronized(this) {
            // A second call is ignored even if it passes a different poolSize.
            if (isInitialized) return
            
            // 检查是否为主进程，WebView 只能在主进程中使用
            if (!isMainProcess(context)) {
                Log.w("WebViewPool", "WebView池只能在主进程中初始化，当前进程: ${getCurrentProcessName(context)}")
                // isInitialized stays false here, so a later acquireWebView in this process
                // throws.
                return
            }
            
            // Context is set before the loop because createNewWebView reads it and throws while it
            // is null.
            this.context = context.applicationContext
            this.poolSize = poolSize
            
            // A poolSize of 0 leaves the pool empty, and acquireWebView then builds views on
            // demand.
            for (i in 0 until poolSize) {
                webViewPool.add(createNewWebView())
            }
            
            // This is set only after every view is built. If a constructor throws, the pool stays
            // uninitialized and initialize can be retried.
            isInitialized = true
        }
    }
    
    /**
     * 获取当前进程名称
     */
    private fun getCurrentProcessName(context: Context): String {
        // Any failure, or no entry for this pid, yields "unknown"; this name is used only in log
        // and exception messages.
        return try {
            val pid = android.os.Process.myPid()
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }
    
    /**
     * 检查当前进程是否为主进程
     * @param context 上下文
     * @return 如果是主进程返回 true，否则返回 false
     */
    private fun isMainProcess(context: Context): Boolean {
        return try {
            val pid = android.os.Process.myPid()
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A process without a custom name is named after the package, which is how the main
            // process is told apart. A failed lookup, including a null process list, is treated as
            // not the main process.
            val processInfo = am.runningAppProcesses.find { it.pid == pid }
            processInfo?.processName == context.applicationInfo.packageName
        } catch (e: Exception) {
            Log.e("WebViewPool", "检查主进程失败", e)
            false
        }
    }
    
    /**
     * 创建新的WebView实例
     */
    private fun createNewWebView(): WebView {
        val context = this.context
            ?: throw IllegalStateException("WebViewPool未初始化，请先调用initialize方法")

        return WebView(context).apply {
            // 禁用越界滚动效果
            overScrollMode = View.OVER_SCROLL_NEVER
            // 设置WebView的基本属性
            settings.javaScriptEnabled = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.setSavePassword(false)
            // 使用缓存策略，WebView 启动时优先使用缓存（如果有），没有缓存时会从网络加载
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            
            // 设置文本缩放
            settings.textZoom = 100
            // 启用数据库存储
            settings.databaseEnabled = true
            // 启用图片加载
            settings.loadsImagesAutomatically = true
            // 禁用多窗口
            settings.setSupportMultipleWindows(false)
            // 启用图片显示
            settings.blockNetworkImage = false
            // 启用文件访问
            settings.allowFileAccess = true
            // 允许JavaScript自动打开窗口
            settings.javaScriptCanOpenWindowsAutomatically = true
            // 设置布局算法
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            // 以概览模式加载页面并支持宽视口
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true

            // 启用DOM存储
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            
            // 设置编码
            settings.defaultTextEncodingName = "utf-8"
            
            // 启用地理定位
            settings.setGeolocationEnabled(true)
            
            // 设置媒体播放设置（兼容不同版本的 Android）
            try {
                settings.setMediaPlaybackRequiresUserGesture(false)
            } catch (e: Exception) {
                // 在某些 Android 版本或 X5 WebView 中可能不支持此方法，忽略错误
            }
            
            // 启用应用缓存（兼容不同版本）
            settings.setAppCacheEnabled(true)
            try {
                // Inside apply, this.context is the WebView's own context, which is the pool's
                // application context.
                settings.setAppCachePath(this.context.cacheDir.absolutePath)
                // 50 × 1024 × 1024 = 52,428,800 bytes.
                settings.setAppCacheMaxSize((50 * 1024 * 1024).toLong())
            } catch (e: Exception) {
                // 在某些版本中可能不支持此方法，忽略错误
            }
        }
    }

    /**
     * 从预热池获取WebView
     */
    fun acquireWebView(): WebView {
        synchronized(this) {
            if (!isInitialized) {
                throw IllegalStateException("WebViewPool未初始化，请先调用initialize方法")
            }
            
            val currentContext = this.context
                ?: throw IllegalStateException("WebViewPool上下文为空")
            
            // 检查是否为主进程，WebView 只能在主进程中使用
            if (!isMainProcess(currentContext)) {
                val processName = getCurrentProcessName(currentContext)
                throw IllegalStateException("WebView只能在主进程中使用，当前进程: $processName")
            }
            
            if (webViewPool.isNotEmpty()) {
                // Views are taken from the front, in the order they were created or recycled.
                // Preloaded views are held in preloadedUrls rather than here, so they are never
                // handed out by this method.
                val webView = webViewPool.removeFirst()
                inUseWebViews.add(webView)
                return webView
            }
            
            // 如果池中没有可用的WebView，创建一个新的
            val webView = createNewWebView()
            inUseWebViews.add(webView)
            return webView
        }
    }

    /**
     * 根据URL获取预加载的WebView
     * 如果该URL有预加载过的WebView，则直接获取，否则返回null
     */
    fun getPreloadedWebView(url: String): WebView? {
        synchronized(this) {
            // 查找是否有预加载过该URL的WebView
            val preloadedEntry = preloadedUrls.entries.firstOrNull { it.value == url }
            
            if (preloadedEntry != null) {
                val webView = preloadedEntry.key
                // 从预加载映射中移除
                preloadedUrls.remove(webView)
                // 添加到使用中集合
                inUseWebViews.add(webView)
                
                // 检查预加载的 WebView 的历史记录
                try {
                    val backForwardList = webView.copyBackForwardList()
                    val historySize = backForwardList?.size ?: 0
                    
                    // 如果有多个页面的历史记录，需要清理
                    if (historySize > 1) {
                        // 清空历史记录，确保从第一页开始
                        webView.clearHistory()
                    }
                } catch (e: Exception) {
                    Log.w("WebViewPool", "获取预加载WebView时检查历史记录出错", e)
                }
                
                return webView
            }
            
            return null
        }
    }
    
    /**
     * 预加载URL到WebView
     */
    fun preloadUrl(url: String) {
        synchronized(this) {
            // Preloading never builds a new view, so at most as many preloads can be pending as
            // there are pooled views. An empty pool makes this a silent no-op.
            if (!isInitialized || webViewPool.isEmpty()) return
            
            val currentContext = this.context ?: return
            
            // 检查是否为主进程，WebView 只能在主进程中使用
            if (!isMainProcess(currentContext)) {
                val processName = getCurrentProcessName(currentContext)
                Log.w("WebViewPool", "WebView预加载只能在主进程中执行，当前进程: $processName")
                return
            }
            
            // The view leaves the pool and is tracked only in preloadedUrls until
            // getPreloadedWebView claims it.
            val webView = webViewPool.removeFirst()
            
            // 预加载前彻底清除状态，确保从头开始加载
            try {
                // 清除所有可能存在的历史记录和状态
                webView.stopLoading()
                webView.clearHistory()
                webView.clearCache(false)
                webView.clearFormData()
            } catch (e: Exception) {
                Log.w("WebViewPool", "预加载前清除WebView状态时出错", e)
            }
            
            preloadedUrls[webView] = url
            webView.loadUrl(url)
        }
    }
    
    /**
     * 释放WebView，清理并延迟放回池中
     */
    fun releaseWebView(webView: WebView) {
        synchronized(this) {
            // Only views handed out by acquireWebView or getPreloadedWebView are handled. A second
            // release of the same view, or a view that is still pooled or preloaded, does nothing.
            if (inUseWebViews.remove(webView)) {
                try {
                    // 1. 立即停止加载并清理
                    webView.stopLoading()
                    webView.clearHistory()
                    // Passing true also clears disk-cached files, not only memory.
                    webView.clearCache(true)
                    webView.clearFormData()

                    // 2. 注入空白页以重置上下文
                    webView.loadUrl("about:blank")

                    // 3. 执行其他清理操作
                    webView.clearSslPreferences()
                    webView.clearFormData()

                    // 4. 延迟后在 recycleWebViewDeferred 中检查状态并回收
                    Handler(Looper.getMainLooper()).postDelayed({
                        recycleWebViewDeferred(webView, this@WebViewPool)
                    }, 500)
                    
                } catch (e: Exception) {
                    Log.w("WebViewPool", "清理WebView状态时出错，将销毁该实例", e)
                }
            }
        }
    }
    
    /**
     * 销毁池中的所有WebView
     */
    fun destroy() {
        synchronized(this) {
            // 销毁池中的WebView
            for (webView in webViewPool) {
                // Views still waiting on the delayed recycle are not in any collection here. When
                // that check runs, isInitialized is false, so it destroys them.
                webView.destroy()
            }
            webViewPool.clear()
            
            // 销毁使用中的WebView
            for (webView in inUseWebViews) {
                webView.destroy()
            }
            inUseWebViews.clear()
            
            // 销毁预加载的WebView
            for (webView in preloadedUrls.keys) {
                webView.destroy()
            }
            preloadedUrls.clear()
            
            // With the flag cleared and context nulled, initialize can build a fresh pool, and
            // acquireWebView throws until it does.
            isInitialized = false
            context = null
        }
    }
}
