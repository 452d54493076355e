/*
 * Builds an AgentWeb-hosted WebView inside the given MainActivity layout and routes its browser
 * events back to that activity. initializeAgentWeb must run first: it creates agentWeb, registers
 * the JSInterfaceManager object as AndroidJS, installs a download listener and applies WebView
 * settings. Every other method reaches the WebView through agentWeb, so it does nothing before
 * initialization or after destroy. Page loads pass through the WebViewClient, which flushes
 * cookies, runs the completion callback and, when a main-frame load fails, asks HostURLManager for
 * the next host. File chooser requests wait in fileUploadCallback until the activity passes its
 * result, under request code 1001, to handleFileUploadResult.
 */
package com.ic.app.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.ic.app.HostURLManager
import com.ic.app.MainActivity
import com.ic.app.R
import com.ic.app.ValueCallbackDispatcher
import com.ic.n999_036.utils.Utils
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient

import java.util.Locale
import java.util.Objects

/**
 * Bound to one activity and one parent layout for its whole life. The JS interface manager is
 * built in init so that it already exists when initializeAgentWeb registers it.
 */
class AgentWebManager(private val activity: MainActivity, private val rootView: FrameLayout) {
    
    /**
     * Null until initializeAgentWeb runs and null again after destroy; only this class assigns it.
     */
    var agentWeb: AgentWeb? = null
        private set
    private var jsInterfaceManager: JSInterfaceManager? = null
    /**
     * Pending WebView file chooser callback. At most one is held, and it is answered exactly once,
     * either with a result or with null.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null

     /**
      * User-agent suffix appended in configureWebViewSettings. If AppUtils returns no app info,
      * Kotlin interpolates null, giving " Apk/null".
      */
     private val ua = " Apk/${AppUtils.getAppInfo()?.versionName}"
    
    init {
        jsInterfaceManager = JSInterfaceManager(activity, this)
    }

    /**
     * The WebViewClient keeps onPageLoadCompleted and runs it after every finished page load, not
     * only the first.
     */
    fun initializeAgentWeb(onPageLoadCompleted: () -> Unit) {
        // The value -1 is MATCH_PARENT, so the WebView fills rootView in both directions.
        agentWeb = AgentWeb.with(activity)
            .setAgentWebParent(rootView, FrameLayout.LayoutParams(-1, -1))
            .closeIndicator()
            .setWebChromeClient(createWebChromeClient())
            .setWebViewClient(createWebViewClient(onPageLoadCompleted))
            .setMainFrameErrorView(createErrorView())
            .createAgentWeb()
            .ready()
            .get()

        // Pages reach the manager's interface object as window.AndroidJS. It is registered after
        // the WebView is created.
        jsInterfaceManager?.let { manager ->
            agentWeb?.jsInterfaceHolder?.addJavaObject("AndroidJS", manager.getJSInterface())
        }

        // The WebView background uses the status bar color, so that color shows until a page
        // paints.
        agentWeb?.webCreator?.webView?.setBackgroundColor(activity.getColor(R.color.status_bar_color))

       
        // 设置下载监听
        agentWeb?.webCreator?.webView?.setDownloadListener{url, userAgent, contentDisposition, mimetype, contentLength ->
            if(mimetype != null && mimetype.contains("image") && url?.startsWith("http") != true) {
                // Image downloads whose URL does not start with http are treated as inline base64
                // data. The whole URL string is passed to the decoder, and the decoded bitmap is
                // saved to the gallery.
                url?.let { base64Data ->
                    val bitmap = Utils.base64ToBitmap(base64Data)
                    if (bitmap != null) {
                        // The file name includes the current time in milliseconds, so repeated
                        // saves get distinct names.
                        val savedUri = Utils.saveImageToGallery(activity, bitmap,"qrcode_${System.currentTimeMillis()}.jpg")
                        if (savedUri != null) {
                            ToastUtils.showShort(activity.getString(R.string.download_success));
                        } else {
                            ToastUtils.showShort(activity.getString(R.string.download_failed));
                        }
                    } else {
                        ToastUtils.showShort(activity.getString(R.string.download_failed));
                    }
                }
            } else {
                // 使用外部浏览器下载普通文件
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Everything else, including images served over http(s), goes to an external app.
                // A null url leaves the intent with no data, and if no app can handle it only the
                // failure toast appears.
                val uri = url?.let { Uri.parse(url) }
                intent.data = uri
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    ToastUtils.showShort(activity.getString(R.string.download_failed))
                }
            }
        }
        // Lets the activity build a context menu when the WebView is long-pressed.
        activity.registerForContextMenu(agentWeb?.webCreator?.webView);

        // Settings are applied only after the WebView exists; if this ran earlier, every agentWeb
        // chain would resolve to null and nothing would be set.
        configureWebViewSettings()
    }

    private fun createWebChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            /**
             * Grants every requested resource only when the requesting page's host matches the
             * app's current host. Any other origin, or an origin with no host, is denied.
             */
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request == null) return
                if (isAppOrigin(request.origin)) {
                    request.grant(request.getResources());
                } else {
                    request.deny()
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
            /**
             * Any earlier chooser that never received a result is first answered with null, so no
             * stale callback stays open before the new one is stored.
             */
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // 取消之前的回调
                fileUploadCallback?.onReceiveValue(null)
                fileUploadCallback = filePathCallback

                // 创建文件选择Intent
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*" // 允许所有文件类型
                }

                // Returning true tells the WebView that handleFileUploadResult will answer the
                // callback later. If launching fails, the stored callback is dropped and false is
                // returned.
                return try {
                    // 启动文件选择器
                    activity.startActivityForResult(
                        Intent.createChooser(intent, "Choose File"),
                        1001 // 使用固定的请求码
                    )
                    true
                } catch (e: Exception) {
                    fileUploadCallback = null
                    android.util.Log.e("AgentWebManager", "文件选择器启动失败", e)
                    false
                }
            }
        }
    }

    private fun isAppOrigin(origin: Uri?): Boolean {
        val host = origin?.host ?: return false
        val appHost = HostURLManager.getCurrentHost(activity)?.let { Uri.parse(it).host } ?: return false
        return host.equals(appHost, ignoreCase = true)
    }

    private fun createWebViewClient(onPageLoadCompleted: () -> Unit): WebViewClient {
        return object : WebViewClient() {
            /**
             * Cookies are written to storage immediately, so a session is kept even if the process
             * stops before the next automatic sync.
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 确保Cookie立即持久化
                android.webkit.CookieManager.getInstance().flush()
                
                // Runs for every finished navigation, including reloads triggered by host
                // fallback.
                onPageLoadCompleted()

                // Inject JS to fix scrolling for messages page
                if (url != null && url.contains("home/Messages")) {
                    // Applies only to URLs containing home/Messages. The script walks common
                    // container elements and turns any box with a set height and overflow hidden
                    // into a touch-scrollable one. It runs once, so elements added later are not
                    // changed.
                    val fixScrollingJs = """
                        (function() {
                            function fixScrolling() {
                                // 修复可能被设置为固定高度的容器
                                var containers = document.querySelectorAll('div, section, main, .container, .content, .page, .view');
                                containers.forEach(function(container) {
                                    var style = window.getComputedStyle(container);
                                    if (style.height && style.height !== 'auto' && style.overflow === 'hidden') {
                                        container.style.overflow = 'auto';
                                        container.style.webkitOverflowScrolling = 'touch';
                                    }
                                });
                            }
                            // 立即执行一次
                            fixScrolling();
                        })();
                    """.trimIndent()
                    
                    // Runs through the activity's loadjsCall, not through this class's
                    // loadJavaScript.
                    activity.loadjsCall(fixScrollingJs);
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Failed subresources are only logged; host fallback happens only for main-frame
                // failures.
                android.util.Log.e("AgentWebManager", "加载失败: ${error?.description}")
                
                // 只处理主域名请求的错误
                if (request?.isForMainFrame == true) {
                    // 尝试fallback到下一个可用的host
                    val fallbackUrl = HostURLManager.fallbackToNextHost()
                    // Each failed main-frame load advances HostURLManager to the next host and
                    // loads it. Once fallback returns null or an empty string, the error container
                    // is forced visible instead.
                    if (fallbackUrl != null && !fallbackUrl.isEmpty()) {
                        // 尝试使用下一个host重新加载
                        view?.loadUrl(fallbackUrl)
                        return
                    } else {
                        // 所有host都失败了，尝试强制显示错误视图
                        val errorView = agentWeb?.webCreator?.webParentLayout
                        if (errorView != null) {
                            try {
                                // The container id is resolved by name at runtime. A null lookup
                                // leaves the layout unchanged, and any exception is ignored.
                                val errorContainer = errorView.findViewById<FrameLayout>(
                                    activity.resources.getIdentifier("mainframe_error_container_id", "id", activity.packageName)
                                )

                                if (errorContainer != null) {
                                    // 强制显示错误视图
                                    errorContainer.visibility = View.VISIBLE

                                    for (i in 0 until errorContainer.childCount) {
                                        val child = errorContainer.getChildAt(i)
                                        Objects.toString(child)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }

            /**
             * Returning true stops the WebView from loading the URL. URLs that start with http,
             * and empty URLs, return false and load normally. A null request throws at url!! and
             * the catch returns true.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                try {
                    val url = request?.url?.toString()
                    // 如果是http/https协议，则加载，对于非http/https协议，则启动外部应用
                    if (url!!.isNotEmpty() && !url.lowercase(Locale.getDefault()).startsWith("http")) {
                        // about:blank is consumed and not loaded.
                        if (url.lowercase(Locale.getDefault()).startsWith("about:blank")) {
                            return true
                        }
                        if (url.startsWith("tm-action")) {
                            val results = url.split("::".toRegex())
                            val arr = results.dropLastWhile { it.isEmpty() }.toTypedArray()
                            // A bare tm-action with no second part returns false, so the WebView
                            // loads it itself. Any other message type, or openUrl with a missing
                            // or blank parameter, is consumed.
                            if (arr.size != 1) {
                                val msgType = arr[1]
                                val param1 = if (arr.size > 2) arr[2] else null
                                if (("openUrl").equals(msgType) && param1 != null) {
                                    if (param1.trim { it <= ' ' }.isEmpty()) {
                                        return true
                                    }
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.data = Uri.parse(param1)
                                    activity.startActivity(intent)
                                    return true
                                }
                                return true
                            }
                            return false
                        }
                        // Other schemes, such as tel: or mailto:, go to whichever app handles
                        // them. If no app does, startActivity throws and the catch consumes the
                        // URL.
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = request?.url
                        activity.startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    // 无法打开的外部链接不交给WebView加载
                    return true
                }
                
                return false
            }
        }
    }

    /**
     * Built once and given to AgentWeb as the main-frame error view, which the fallback branch in
     * onReceivedError can force visible.
     */
    private fun createErrorView(): View {
        val errorView = activity.layoutInflater.inflate(R.layout.home_erroe_layout, null)

        // 设置背景尺寸
        val imageView = errorView.findViewById<ImageView>(R.id.home_bg)

        if (imageView != null) {
            // 获取屏幕宽度并计算合适的高度
            val screenWidth = activity.resources.displayMetrics.widthPixels
            val layoutParams = imageView.layoutParams
            layoutParams.width = screenWidth
            // The height keeps a width-to-height ratio of 1.06. For example, a screen 1080 px wide
            // gives 1080 / 1.06 = 1018.8, truncated to 1018 px.
            layoutParams.height = (screenWidth / 1.06).toInt() // 根据图片比例计算高度

            imageView.layoutParams = layoutParams
            imageView.scaleType = ImageView.ScaleType.FIT_XY // 拉伸填满
        }

        // 设置按钮点击事件
        errorView.findViewById<TextView>(R.id.reload)?.setOnClickListener(AgentWebClickListener(this, 0))

        // 设置Telegram按钮可见性
        val telegramButton = errorView.findViewById<TextView>(R.id.tg)
        // The listener is attached in every case, but the button is hidden when the
        // errorBrowserUrl string resource is empty.
        telegramButton?.setOnClickListener(AgentWebClickListener(this, 1))

        val errorBrowserUrl = activity.getString(R.string.errorBrowserUrl)
      telegramButton?.visibility = if (errorBrowserUrl.isEmpty()) View.GONE else View.VISIBLE

        return errorView
    }

    /**
     * Static entry points, exposed to Java as handlePrimaryClick and handleSecondaryClick. The
     * view argument is not used.
     */
    companion object {
    /**
     * 重新加载当前HostURL
     */
    @JvmStatic @JvmName("handlePrimaryClick")
    fun reloadCurrentHost(manager: AgentWebManager, view: View) {
        // Loads the current host rather than the URL that failed. The activity's loading state is
        // shown only when a host exists.
        val currentUrl = HostURLManager.getCurrentHost(manager.activity)
        if (currentUrl != null) {
            manager.agentWeb?.webCreator?.webView?.loadUrl(currentUrl)
            manager.activity.showLoading()
        }
    }

    /**
     * 使用外部浏览器打开Telegram URL
     */
    @JvmStatic @JvmName("handleSecondaryClick")
    fun openErrorUrlExternally(manager: AgentWebManager, view: View) {
        // If startActivity throws, for example because no app handles the URL, a
        // contact-customer-service toast appears instead.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val errorBrowserUrl = manager.activity.getString(R.string.errorBrowserUrl)
            intent.data = Uri.parse(errorBrowserUrl)
            manager.activity.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showShort(manager.activity.getString(R.string.contact_customer_service))
        }
    }

    /** Result of a script run by loadJavaScript, which ignores it. */
    @JvmStatic
    fun onJsResult(result: String?) {
    }
    }

    /**
     * Later assignments win: builtInZoomControls ends up true and displayZoomControls false, so
     * pinch zoom works without on-screen zoom buttons.
     */
    private fun configureWebViewSettings() {
        agentWeb?.webCreator?.webView?.apply {
            // 设置WebView为高性能模式，提升性能
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true)
            
            // 禁用WebView过度滚动效果，避免滚动时出现边框
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        
        // JavaScript and DOM storage are enabled, which the AndroidJS bridge and page scripts
        // need.
        agentWeb?.webCreator?.webView?.settings?.apply {
            // 基本设置
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT // 使用默认缓存模式
            
            // 设置数据库路径
            databasePath = com.just.agentweb.AgentWebConfig.getCachePath(agentWeb?.webCreator?.webView?.context)
            
            // 启用文件访问
            allowFileAccess = true
            
            // 图片设置
            blockNetworkImage = false
            loadsImagesAutomatically = true
            
            // 禁用缩放控制器，只使用手势缩放
            builtInZoomControls = false  // 禁用内置缩放控件
            
            // 窗口设置
            setSupportMultipleWindows(false)
            // Together with overview mode, pages are laid out at their viewport width and then
            // zoomed out to fit the WebView's width.
            useWideViewPort = true  // 启用宽视口，让页面充分利用可用空间
            loadWithOverviewMode = true  // 概览模式加载，让页面在WebView中完整显示
            
            // 缩放设置 - 只启用手势缩放，禁用缩放控制器
            setSupportZoom(true)  // 启用缩放支持
            builtInZoomControls = true  // 启用内置缩放控件
            displayZoomControls = false  // 禁用缩放控制器显示
            // Keeps page text at 100% regardless of the system font-size setting.
            textZoom = 100  // 设置文本缩放为100%，确保文本大小合适
            
            // 性能优化
            offscreenPreRaster = true
            
            // 设置密码保存为false，避免密码缓存问题
            savePassword = false
            // Form data and password saving are off, and the next line excludes the WebView from
            // the system autofill service.
            saveFormData = false
            
            // 在较新的Android版本上禁用新的自动填充框架
            agentWeb?.webCreator?.webView?.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            
            // 设置允许JavaScript打开窗口
            javaScriptCanOpenWindowsAutomatically = true
            
            // 允许file URL中的JavaScript访问任意来源
            allowUniversalAccessFromFileURLs = true
            
            // 设置混合模式，HTTPS页面不加载HTTP脚本和框架
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        
        // 允许第三方Cookie
        agentWeb?.webCreator?.webView?.let {
            // Third-party cookies are accepted for this WebView only, so embedded content from
            // other domains can keep its own cookies.
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(
                it, true
            )
        }

        // 设置User-Agent
        agentWeb?.webCreator?.webView?.settings?.run {
            val defaultUserAgent = WebSettings.getDefaultUserAgent(activity)
            // Builds the user agent from the system default, removes one fixed token sequence if
            // present, and appends the Apk suffix. The !! throws if the default is null.
            userAgentString = defaultUserAgent!!.replace(
                "AgentWeb/5.0.8 UCBrowser/11.6.4.950 ",
                ""
            ) + ua
        }
    }

    fun getWebView(): WebView? = agentWeb?.webCreator?.webView
    
    fun loadUrl(url: String) {
      agentWeb?.webCreator?.webView?.loadUrl(url);
    }

    /**
     * Returns an empty string, never null, when there is no WebView or no loaded page.
     */
    fun getCurrentUrl(): String {
        return agentWeb?.webCreator?.webView?.url ?: ""
    }

    /**
     * True means the WebView used the back press to go back a page; false means it had no history
     * or no WebView.
     */
    fun goBack(): Boolean {
        val webView = agentWeb?.webCreator?.webView
        return if (webView != null && webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            false
        }
    }

    fun getJSInterface(): JSInterfaceManager.JSInterface? {
        return jsInterfaceManager?.getJSInterface()
    }
    
    /**
     * WebView.onPause pauses extra processing such as animations, but it does not pause JavaScript
     * timers.
     */
    fun onPause() {
      agentWeb?.webCreator?.webView?.onPause()
    }
    
    fun onResume() {
        agentWeb?.webCreator?.webView?.onResume()
    }
    
    /**
     * Afterwards every method here does nothing, and getJSInterface returns null because the
     * interface manager is dropped as well.
     */
    fun destroy() {
        agentWeb?.destroy()
        agentWeb = null
        jsInterfaceManager = null
    }

    /**
     * Request code 1001 matches the code used in onShowFileChooser. At most one selected Uri is
     * returned, and a cancel, a non-OK result or missing data returns null. Other request codes
     * are ignored and leave any pending callback in place.
     */
    fun handleFileUploadResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1001 -> { // 文件选择回调
                val results = if (data != null && resultCode == Activity.RESULT_OK) {
                    data.data?.let { arrayOf(it) }
                } else {
                    null
                }
                fileUploadCallback?.onReceiveValue(results)
                fileUploadCallback = null
            }
        }
    }

    /**
     * Does nothing before initializeAgentWeb or after destroy. The result is passed to a
     * ValueCallbackDispatcher instead of being read here.
     */
    fun loadJavaScript(js: String) {
        // 忽略 JavaScript 执行结果
        agentWeb?.webCreator?.webView?.evaluateJavascript(js, ValueCallbackDispatcher(1) as ValueCallback<String>)
    }

    /**
     * 重新加载当前页面
     */
    fun reload() {
        // Reloads the WebView's current URL. In contrast, loadMainUrl and reloadCurrentHost load
        // the host that HostURLManager supplies.
        agentWeb?.webCreator?.webView?.reload()
    }

    /**
     * 加载主页面
     * 使用当前可用的HostURL加载主页面
     */
    fun loadMainUrl() {
        // Does nothing when HostURLManager has no current host. Unlike reloadCurrentHost, it does
        // not show the loading state.
        val mainUrl = HostURLManager.getCurrentHost(activity)
        if (mainUrl != null) {
            agentWeb?.webCreator?.webView?.loadUrl(mainUrl)
        }
    }

}
