/*
 * Hosts a web game in an X5 WebView (com.tencent.smtt SDK) inside an Android activity, with a
 * floating drawer or a draggable lobby button on top. onCreate reads the url, orientation and
 * platformCode extras. setupUI then builds the view tree, and initWebView takes a WebView from
 * WebViewPool, attaches and configures it, and loads the url. Compose notice dialogs and a bottom
 * web sheet are added as children of rootView, each tracked by a view field plus a showing flag;
 * back-key handling, orientation and teardown all read these pairs. setupUI must run before
 * initWebView, which finds its frame by child index, and onDestroy hands the WebView back to the
 * pool.
 */
package com.ic.app

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.ic.game.ui.BottomWebDialog
import com.ic.game.ui.FloatingDrawer
import com.ic.n999_036.ui.theme.LitianTheme
import com.ic.n999_036.update.NoticeDialog
import com.ic.n999_036.update.NoticeDialogStyle
import com.ic.n999_036.utils.LoadingManager
import com.ic.n999_036.utils.MMKVUtils
import com.ic.n999_036.utils.Utils
import com.ic.app.web.WebViewPool
import com.ic.app.web.X5WebViewClient
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import java.net.URL
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.ic.game.ui.TouchListenerDispatcher

/**
 * Owns one pooled WebView for its lifetime. All overlays are children of one root FrameLayout, so
 * later additions draw above earlier ones.
 */
class X5GameWebViewActivity : AppCompatActivity() {

    /**
     * Static entry points that take the activity as their first argument. Because they sit in the
     * companion they can call its private members, such as the notice dialogs and the touch
     * handler.
     */
    companion object {
        private const val TAG = "X5GameWebViewActivity"
        /**
         * Matched against the "orientation" extra in setScreenOrientation. Any other string leaves
         * requestedOrientation unchanged.
         */
        const val ORIENTATION_PORTRAIT = "portrait" // 竖屏
        const val ORIENTATION_LANDSCAPE = "landscape" // 横屏
        const val ORIENTATION_AUTO = "auto" // 跟随手机
        
        // 文件选择相关常量
        private const val FILECHOOSER_RESULTCODE = 1
        
        // WebView权限请求码
        private const val REQUEST_CAMERA_PERMISSION = 1002

        /**
         * True only when CONFIG_ENABLE is set and both CONFIG_KEY and CONFIG_API are non-empty.
         * initWebView reads it once, when it builds the X5WebViewClient, so later preference
         * changes do not reach an already-configured client.
         */
        fun isReportGameDataEnabled(): Boolean {
            return MMKVUtils.getBoolean("CONFIG_ENABLE", false) &&
                    MMKVUtils.getString("CONFIG_KEY", "").isNotEmpty() &&
                    MMKVUtils.getString("CONFIG_API", "").isNotEmpty()
        }

        /**
         * Returns Unit typed as Any, so it fits callers that expect an Any result.
         */
        @JvmStatic fun emptyUnitAction(): Any = Unit

        /**
         * Reads the KC_STYLE preference and falls back to "red" when it is absent.
         */
        @JvmStatic fun loadStyleSetting(): Any = MMKVUtils.getString("KC_STYLE", "red", null)

        /**
         * Lets code outside the instance open the private home notice overlay.
         */
        @JvmStatic fun openHomeNotice(activity: X5GameWebViewActivity): Any = activity.showHomeNoticeDialog()

        /**
         * Same forwarding for the private wallet notice overlay.
         */
        @JvmStatic fun openWalletNotice(activity: X5GameWebViewActivity): Any = activity.showWalletNoticeDialog()

        /**
         * Forwards lobby-button touches to the private drag/click handler.
         */
        @JvmStatic
        fun onLobbyTouch(activity: X5GameWebViewActivity, view: View, event: MotionEvent): Boolean = activity.handleLobbyTouch(view, event)

        /**
         * Clears both loading indicators. The view and url arguments are not read; the Unit from
         * hideLoading becomes the Any result.
         */
        @JvmStatic
        fun onWebPageFinished(activity: X5GameWebViewActivity, view: WebView, url: String): Any = with(activity) {
                progressBar.visibility = View.GONE
                hideLoading()
        }

        /**
         * The flag is cleared before setScreenOrientation, so the orientation falls back to
         * orientationMode instead of the forced portrait.
         */
        @JvmStatic
        fun onBottomDialogDismissed(activity: X5GameWebViewActivity): Any = with(activity) {
            // 弹框关闭后恢复屏幕方向设置
            isBottomWebDialogShowing = false
            setScreenOrientation()
            bottomWebDialog = null
        }
    }

    // WebView相关
    private var webView: WebView? = null
    /**
     * Assigned in setupUI. Any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: FrameLayout
    /**
     * A 6-pixel horizontal bar that starts hidden. The only shown code that touches it afterwards
     * hides it again.
     */
    private lateinit var progressBar: ProgressBar
    /**
     * Completed and cleared in onActivityResult for request code 1.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Resolved in onRequestPermissionsResult, or denied in onDestroy so the page is not left
     * waiting.
     */
    private var pendingPermissionRequest: PermissionRequest? = null
    /**
     * Holds the raw "orientation" extra, including unknown values.
     */
    private var orientationMode: String = "auto"
    /**
     * Label under the lobby icon, read from "game_button_text". onDestroy deletes that key, so the
     * next launch shows "Home" unless the key is written again.
     */
    private var mText: String = ""
    /**
     * Starts true. initWebView sets it false when it has to acquire a WebView, and onCreate loads
     * webUrl only when it is false.
     */
    private var isPreLoad = true
    private var webUrl = ""
    
    // UI组件
    private var lobbyButton: LinearLayout? = null
    /**
     * Nullable, so showLoading, hideLoading and isLoadingShowing are safe no-ops before setupUI
     * creates it.
     */
    private var loadingManager: LoadingManager? = null
    /**
     * Computed on first read from the supplier. A value of "blue" selects the blue notice style,
     * and the value must be non-empty for a recharge url to be built.
     */
    private val kcS: String by lazy(DialogSupplier(4) as () -> String)
    /**
     * Read from R.bool.fullScreen before super.onCreate. It decides immersive mode and the lobby
     * button's top margin.
     */
    private var fullScreen = false

    // 拖拽相关
    private var isDragging = false
    /**
     * At most one notice overlay is tracked. Opening another removes the one stored here first.
     */
    private var noticeDialogView: ComposeView? = null
    private var isNoticeDialogShowing = false
    /**
     * Appended as a query parameter to the recharge url in showBottomWebDialog.
     */
    private var platformCode = ""

    /**
     * While the sheet is showing, setScreenOrientation and onConfigurationChanged force portrait.
     */
    private var bottomWebDialog: BottomWebDialog? = null
    private var isBottomWebDialogShowing = false
    /**
     * Raw screen coordinates of the last point the drag was measured from.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Removed and cleared by hideCustomFullscreen, which the back key, onPause and onDestroy call.
     */
    private var customFullscreenView: View? = null
    private var isInCustomFullscreen = false

    /**
     * Window decor flags are set before super.onCreate, and they decide whether setupUI's inset
     * padding or the system keeps content clear of the bars.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        fullScreen = resources.getBoolean(R.bool.fullScreen)
        if (fullScreen) {
            enableImmersiveMode()
        }else{
            // On API 35 and above, content draws under the system bars and the insets listener in
            // setupUI pads the container. Below that, the decor fits the bars itself.
            if (Build.VERSION.SDK_INT >= 35) {
                WindowCompat.setDecorFitsSystemWindows(window, false)
            }else{
                WindowCompat.setDecorFitsSystemWindows(window, true)
            }
        }

        super.onCreate(savedInstanceState)

        // A missing or empty url finishes the activity at once. The return skips the rest of
        // setup, so rootView is never assigned.
        val url = intent.getStringExtra("url")
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        webUrl = url
        
        // An unrecognised value is kept as is and later matches no branch in setScreenOrientation.
        orientationMode = intent.getStringExtra("orientation") ?: ORIENTATION_AUTO
        platformCode = intent.getStringExtra("platformCode") ?: ""
        
        // The elvis covers a null result from MMKV even though a default is supplied.
        mText = MMKV.defaultMMKV().getString("game_button_text", "Home") ?: "Home"

        // Must come before initWebView, which casts rootView's child 0 and that container's child
        // 1.
        setupUI()
        
        setScreenOrientation()
        
        initWebView()
        // The overlay stays up until progress reaches 100 or onWebPageFinished runs.
        showLoading()
        // isPreLoad was set by initWebView just above, so this reads the value after the WebView
        // was acquired.
        if (!isPreLoad){
            webView?.loadUrl(webUrl)
        }

        // Uses the same colour the WebView paints behind the page, so no contrasting edge shows
        // while it loads.
        window.setBackgroundDrawableResource(R.color.status_bar_color)
    }
    
    /**
     * Used instead of the lobby button when App.fromK is true. The drawer receives three callbacks
     * and is pinned to the top-left corner.
     */
    private fun createFloatingDrawer() {
        val floatingDrawer = FloatingDrawer(this, X5GameThunk(this, 1), X5GameThunk(this, 2), DialogSupplier(3))
        
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            leftMargin = dpToPx(16)
            // On API 35 and above the decor no longer fits the status bar, so its height is added
            // to keep the drawer below it.
            topMargin = if (Build.VERSION.SDK_INT >= 35) {
                BarUtils.getStatusBarHeight() + dpToPx(16)
            }else{
                dpToPx(16)
            }

        }
        
        rootView.addView(floatingDrawer, params)
    }
    
    /**
     * java.net.URL throws MalformedURLException if the current host string is not a valid URL, and
     * that propagates to the caller. An empty host returns without showing anything.
     */
    internal fun showBottomWebDialog() {
        val baseUrl = HostURLManager.getCurrentHost(this)
        val host = URL(baseUrl).host
        if (host.isEmpty()) return
        val url = if (App.fromK && kcS.isNotEmpty()){
            "https://$host/#/wallet/recharge?isIframe=true&platformCode=$platformCode"
        }else{
            ""
        }
        
        bottomWebDialog = BottomWebDialog(this, url, X5GameThunk(this, 0))

        // Added last, so the sheet draws above the WebView, the lobby controls and any loading
        // overlay.
        rootView.addView(bottomWebDialog)

        // Set before setScreenOrientation so that call forces portrait while the sheet is open.
        isBottomWebDialogShowing = true
        setScreenOrientation()
        bottomWebDialog?.show()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createDraggableLobbyButton() {
        // A 55dp square column holding the home icon above the text label.
        lobbyButton = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            background = resources.getDrawable(R.drawable.lobby_button_bg, null)
        }

        val homeIcon = ImageView(this).apply {
            setImageResource(R.mipmap.home)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        val textView = TextView(this).apply {
            text = mText
            setTextColor(android.graphics.Color.WHITE)
            textSize = 10f
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(1)
            }
        }

        lobbyButton?.addView(homeIcon)
        lobbyButton?.addView(textView)

        // dpToPx truncates. At density 2.0, 55dp becomes 110px and 16dp becomes 32px.
        val buttonSize = dpToPx(55)
        val params = FrameLayout.LayoutParams(
            buttonSize,
            buttonSize
        ).apply {
            // 左上角，向右和向下各偏移16dp
            if (fullScreen){
                topMargin = dpToPx(16)
            }else{
                // Matches the drawer's rule: on API 35 and above, outside full screen, the status
                // bar height is added to the 16dp margin.
                if (Build.VERSION.SDK_INT >= 35) {
                    topMargin = BarUtils.getStatusBarHeight()+dpToPx(16)
                }else{
                    topMargin = dpToPx(16)
                }
            }

            leftMargin = dpToPx(16)
        }

        // 设置拖拽功能
        lobbyButton?.setOnTouchListener(TouchListenerDispatcher(this, 2))
        // Added after the WebView container, so it draws above the page and gets touches first
        // where the two overlap.
        rootView.addView(lobbyButton, params)
    }

    /**
     * Tells a tap from a drag. lastTouch moves only while dragging, so the 10px threshold is
     * measured from the press point. For example, a press at (100,100) then a move to (105,108) is
     * no drag yet. A later move to (112,100) has deltaX 12, so dragging starts and the button
     * shifts 12px. ACTION_CANCEL falls through to false, and the next ACTION_DOWN resets
     * isDragging.
     */
    private fun handleLobbyTouch(view: View, event: MotionEvent): Boolean {
            return when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isDragging = false
                    lastTouchX = event.rawX
                    lastTouchY = event.rawY
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = event.rawX - lastTouchX
                    val deltaY = event.rawY - lastTouchY

                    if (!isDragging && (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10)) {
                        isDragging = true
                    }

                    if (isDragging) {
                        // 限制在根布局边界内
                        val newX = (view.x + deltaX).coerceIn(0f, (rootView.width - view.width).toFloat())
                        val newY = (view.y + deltaY).coerceIn(0f, (rootView.height - view.height).toFloat())
                        view.x = newX
                        view.y = newY
                        lastTouchX = event.rawX
                        lastTouchY = event.rawY
                    }
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // 如果没有拖拽才是点击事件
                    if (!isDragging) {
                        onLobbyButtonClick()
                    }
                    isDragging = false
                    true
                }
                else -> false
            }
    }

    /**
     * Closes the game screen. The notice "return" actions also call this, after removing their
     * overlay.
     */
    internal fun onLobbyButtonClick() {
        finish()
    }

    /**
     * Returns early on a finishing or destroyed activity. Any exception while building or adding
     * the overlay is logged and not rethrown.
     */
    private fun showHomeNoticeDialog() {
        // 检查Activity状态
        if (isFinishing || isDestroyed) {
            Log.w(TAG, "Activity is finishing or destroyed, cannot show dialog")
            return
        }
        
        try {
            // 检查是否已经有弹框在显示，如果有则先清理
            if (isNoticeDialogShowing && noticeDialogView != null) {
                rootView.removeView(noticeDialogView)
                isNoticeDialogShowing = false
                noticeDialogView = null
            }
            
            val composeView = ComposeView(this)
            // With this strategy the composition is disposed when the activity's lifecycle is
            // destroyed, not when the view is detached.
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            composeView.setContent {
                LitianTheme(dynamicColor = false) {
                    NoticeDialog(
                        onClose = NoticeDialogThunk(this, composeView, 0) as () -> Unit,
                        onContinue = NoticeDialogThunk(this, composeView, 1) as () -> Unit,
                        onReturn = NoticeDialogThunk(this, composeView, 2) as () -> Unit,
                        style = if(kcS == "blue") NoticeDialogStyle.BLUE else NoticeDialogStyle.RED,
                        // 多语言处理
                        tipTextContent = getString(R.string.balance_sync_reminder),
                        returnButtonText = getString(R.string.return_to_lobby),
                        continueButtonText = getString(R.string.continue_game),
                    )
                }
            }
            
            // Stored before being added, so onKeyDown, closeDialog and onDestroy can find it.
            noticeDialogView = composeView
            
            // 设置布局参数，覆盖整个屏幕
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            
            noticeDialogView?.let { 
                rootView.addView(it, params)
                isNoticeDialogShowing = true
            }
        } catch (e: Exception) {
            LogUtils.e("showHomeNoticeDialog  ${e}")
        }
    }


    /**
     * Removes the given view and clears both tracking fields, whichever notice view they currently
     * point at.
     */
    internal fun closeDialog(composeView: ComposeView) {
        rootView.removeView(composeView)
        isNoticeDialogShowing = false
        noticeDialogView = null
    }

    /**
     * Differs from the home notice: it has no finishing/destroyed guard and no try/catch, and it
     * relies on the fields being overwritten below after the old view is removed.
     */
    private fun showWalletNoticeDialog() {
        // 检查是否已经有弹框在显示，如果有则先清理
        if (isNoticeDialogShowing && noticeDialogView != null) {
            rootView.removeView(noticeDialogView)
        }
        
        val composeView = ComposeView(this)
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            // Uses LitianTheme's default arguments, while the home notice passes dynamicColor =
            // false.
            LitianTheme {
                NoticeDialog(
                    onClose = NoticeDialogThunk(this, composeView, 4) as () -> Unit,
                    onContinue = NoticeDialogThunk(this, composeView, 5) as () -> Unit,
                    onReturn = NoticeDialogThunk(this, composeView, 3) as () -> Unit,
                    style = if(kcS == "blue") NoticeDialogStyle.BLUE else NoticeDialogStyle.RED,
                )
            }
        }
        
        noticeDialogView = composeView
        
        // 设置布局参数，覆盖整个屏幕
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        
        noticeDialogView?.let { 
            rootView.addView(it, params)
            isNoticeDialogShowing = true
        }
    }

    /**
     * Builds the tree rootView → [container(progressBar, webViewFrame), lobby control, loading
     * overlay]. initWebView depends on the container being child 0 and webViewFrame being its
     * child 1, so inserting views ahead of them breaks those casts. setContentView runs last.
     */
    private fun setupUI() {

        rootView = FrameLayout(this)

        val webviewContainer = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            
            // 根据系统栏和输入法设置内边距
            if (Build.VERSION.SDK_INT >= 35) {
                // For example, with a 48px system bar bottom and an 800px keyboard, the bottom
                // padding becomes 800, so the WebView shrinks above the keyboard. The insets are
                // returned unconsumed, so children still receive them.
                ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
                    
                    // 底部取系统栏与输入法高度中的较大者
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, maxOf(systemBars.bottom, ime.bottom))
                    
                    insets
                }
            }
            
        }
        // ProgressBar
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)

        // The height of 6 is raw pixels, not dp.
        progressBar.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            6
        )
        progressBar.visibility = View.GONE

        // 添加progressBar到容器
        
        val webViewFrame = FrameLayout(this).apply {
            // Height 0 with weight 1 lets the frame take whatever the progress bar leaves.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, // 高度为0，让layoutParams中的weight控制
                1f // 权重为1，占据所有剩余空间
            )
        }
        webviewContainer.addView(progressBar)
        webviewContainer.addView(webViewFrame)
        rootView.addView(webviewContainer)

        if (App.fromK){
            createFloatingDrawer()
        }else{
            createDraggableLobbyButton()
        }

        // 初始化Loading管理器
        loadingManager = LoadingManager(this).apply {
            initialize(rootView)
        }

        setContentView(rootView)
    }

    /**
     * Takes a WebView from the pool only when none is held, then detaches it from any earlier
     * parent. addView throws IllegalStateException for a child that already has a parent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // 使用WebView池获取WebView实例
        if (webView == null) {
            webView = WebViewPool.getInstance().acquireWebView()
            isPreLoad = false
        }
        
        // 确保WebView没有父容器，避免重复添加
        webView?.let { webView ->
            webView.parent?.let { parent ->
                (parent as ViewGroup).removeView(webView)
            }
        }

        // These casts depend on the child order that setupUI builds.
        val webviewContainer = rootView.getChildAt(0) as LinearLayout
        val webViewFrame = webviewContainer.getChildAt(1) as FrameLayout
        webViewFrame.addView(webView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))

        // 使用统一的WebView设置方法
        configureWebViewSettings()

        // WebChromeClient
        webView?.webChromeClient = object : WebChromeClient() {

            // Repaints the page background on every tick and removes the loading overlay at 100.
            override fun onProgressChanged(
                view: com.tencent.smtt.sdk.WebView?,
                newProgress: Int
            ) {
                super.onProgressChanged(view, newProgress)

                view?.setBackgroundColor(getColor(R.color.status_bar_color))


                if (newProgress == 100) {
                    this@X5GameWebViewActivity.hideLoading()
                }
            }
        }
        
        // WebViewClient 使用独立类
        webView?.let { webView ->
            val host: String? = try {
                ""
            } catch (e: Exception) {
                Log.w(TAG, "无法解析初始URL域名: $webUrl", e)
                null
            }
            
            // The reporting flag is evaluated here, once per configuration. The client also
            // receives the activity, the host value and a page callback.
            webView.webViewClient = X5WebViewClient(this@X5GameWebViewActivity, host, isReportGameDataEnabled(), FlowInvariantCollector(this@X5GameWebViewActivity, 0) as (WebView, String) -> Unit)

        }

        webView?.setBackgroundColor(getColor(R.color.status_bar_color))

        // Image data URLs are saved to the gallery, and other downloads are sent to an external
        // viewer.
        webView?.setDownloadListener(createDownloadListener())

        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are enabled only for this WebView instance.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        registerForContextMenu(webView)
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebViewSettings() {
        webView?.settings?.apply {
            // 启用JavaScript
            javaScriptEnabled = true

            // 启用缩放功能
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false

            // WebView安全设置
            savePassword = false
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            // 文本缩放
            textZoom = 100

            // 启用数据库存储
            databaseEnabled = true

            // 启用图片加载
            loadsImagesAutomatically = true
            
            // WebView性能优化设置
            setSupportMultipleWindows(false)
            blockNetworkImage = false
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            
            // WebView布局优化
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            loadWithOverviewMode = true
            useWideViewPort = true
            
            // WebView存储优化
            domStorageEnabled = true
            databaseEnabled = true
            defaultTextEncodingName = "utf-8"

            // 支持地理位置
            setGeolocationEnabled(true)

            // 支持多媒体播放
            try {
                mediaPlaybackRequiresUserGesture = false
            } catch (e: Exception) {
                Log.w(TAG, "设置媒体播放策略失败", e)
            }

            // WebView缓存优化
            setAppCacheEnabled(true)
            try {
                setAppCachePath(applicationContext.cacheDir.absolutePath)
                // 50L * 1024 * 1024 is 52,428,800 bytes. Long arithmetic is used before the call.
                setAppCacheMaxSize(50L * 1024 * 1024) // 50MB缓存
            } catch (e: Exception) {
                Log.w(TAG, "设置应用缓存失败", e)
            }
        }
        
        // WebView overScrollMode 优化
        try {
            webView?.apply {
                overScrollMode = View.OVER_SCROLL_NEVER
            }
        } catch (e: Exception) {
            // Errors whose message mentions "webview", in any case, are logged. All others,
            // including those with a null message, are rethrown.
            if (e.message?.contains("webview", ignoreCase = true) == true) {
                Log.w(TAG, "WebView overScrollMode error", e)
            } else {
                throw e
            }
        }
    }

    /**
     * Back presses are consumed in this priority: bottom sheet, notice overlay, custom fullscreen,
     * then web history. When none applies, super's default handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 检查底部WebView弹框是否显示
            if (isBottomWebDialogShowing && bottomWebDialog != null) {
                bottomWebDialog?.dismiss()
                return true
            }
            
            // 检查NoticeDialog是否显示
            if (isNoticeDialogShowing && noticeDialogView != null) {
                // 关闭弹框
                rootView.removeView(noticeDialogView)
                isNoticeDialogShowing = false
                noticeDialogView = null
                return true
            }
            
            // 检查是否处于自定义全屏状态
            if (isInCustomFullscreen) {
                hideCustomFullscreen()
                return true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            webView?.let { view ->
                if (view.canGoBack()) {
                    val url = view.url ?: ""

                    // The check runs only when there is history. For example,
                    // .../h5V01?return=1&token=abc contains all three substrings, so the activity
                    // finishes instead of going back.
                    val shouldFinish = url.indexOf("h5V01") > -1 && url.indexOf("return") > -1 && url.indexOf("token") > -1
                    
                    if (shouldFinish) {
                        // 如果当前URL满足结束条件，finish当前Activity
                        finish()
                        return true
                    } else {
                        // 否则正常返回上一页
                        view.goBack()
                        return true
                    }
                }

            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Code 1 is FILECHOOSER_RESULTCODE. An OK result with a data Uri delivers a single-element
     * array, and a non-OK result delivers null. The callback is cleared in every case, so a later
     * pick cannot reuse it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            1 -> {
                // 文件选择
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        val result = intent.data
                        if (result != null) {
                            fileUploadCallback?.onReceiveValue(
                                arrayOf(
                                    result
                                )
                            )
                        }
                    }
                } else {
                    fileUploadCallback?.onReceiveValue(null)
                }
                fileUploadCallback = null
            }

            // 2001 is the request code handleBottomDialogFileChooser uses, so the sheet handles
            // its own result.
            2001 -> {
                // 底部WebView的文件选择，交给BottomWebDialog处理
                bottomWebDialog?.handleFileChooserResult(resultCode, intent)
            }

        }
    }


    /**
     * Leaves custom fullscreen and dismisses the bottom sheet, so the activity resumes without
     * those overlays. Each step logs its failure instead of throwing.
     */
    override fun onPause() {
        super.onPause()
        webView?.onPause()
        
        if (isInCustomFullscreen) {
            try {
                hideCustomFullscreen()
            } catch (e: Exception) {
                Log.e(TAG, "暂停时退出全屏出错: ${e.message}")
            }
        }
        
        // 关闭底部WebView弹框（如果显示）
        if (isBottomWebDialogShowing && bottomWebDialog != null) {
            try {
                bottomWebDialog?.dismiss()
            } catch (e: Exception) {
                Log.e(TAG, "暂停时关闭底部Web弹框出错: ${e.message}")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Full-screen mode re-hides the system bars each time the activity returns to the
        // foreground.
        webView?.onResume()

        // 确保在应用回到前台时隐藏系统栏
        if (fullScreen) {
            enableImmersiveMode()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls see the new extras. The page is not reloaded from them.
        setIntent(intent)
        
        // 新Intent到达后，确保WebView恢复可见
        webView?.let { view ->
            // 延迟执行，确保Activity状态完全恢复
            Handler(Looper.getMainLooper()).postDelayed({
                // 恢复WebView的样式和可见性
                view.evaluateJavascript(
                    "document.body.style.display='block';" +
                    "document.documentElement.style.display='block';" +
                    "document.body.style.visibility='visible';" +
                    "document.body.style.opacity='1';",
                    null
                )

            }, 300)
        }
    }

    /**
     * Tears down in order: fullscreen, the pending permission, the sheet, the notice, loading, the
     * lobby button, the stored label, then the pooled WebView. Each step has its own try, so one
     * failure does not skip the rest, and super.onDestroy runs last.
     */
    override fun onDestroy() {
        
        if (isInCustomFullscreen) {
            try {
                hideCustomFullscreen()
            } catch (e: Exception) {
                Log.e(TAG, "退出全屏时出错: ${e.message}")
                // If leaving fullscreen throws, the state is reset by hand so nothing later treats
                // the view as still shown.
                isInCustomFullscreen = false
                customFullscreenView = null
            }
        }
        
        pendingPermissionRequest?.let { request ->
            try {
                request.deny()
            } catch (e: Exception) {
                LogUtils.w(TAG, "Error denying pending permission request", e)
            }
        }
        pendingPermissionRequest = null

        try {
            if (isBottomWebDialogShowing && bottomWebDialog != null) {
                bottomWebDialog?.dismiss()
                isBottomWebDialogShowing = false
                bottomWebDialog = null
            }
        } catch (e: Exception) {
            Log.e(TAG, "清理底部Web弹框时出错: ${e.message}")
        }

        try {
            if (isNoticeDialogShowing && noticeDialogView != null) {
                rootView.removeView(noticeDialogView)
                isNoticeDialogShowing = false
                noticeDialogView = null
            }
        } catch (e: Exception) {
            Log.e(TAG, "清理NoticeDialog弹框时出错: ${e.message}")
        }

        try {
            loadingManager?.destroy()
        } catch (e: Exception) {
            Log.e(TAG, "清理Loading管理器时出错: ${e.message}")
        }

        try {
            lobbyButton?.let { button ->
                (button.parent as? ViewGroup)?.removeView(button)
            }
            lobbyButton = null
        } catch (e: Exception) {
            Log.e(TAG, "清理Lobby按钮时出错: ${e.message}")
        }
        
        try {
            // Removes the stored lobby label, so a later launch falls back to "Home".
            MMKV.defaultMMKV().removeValueForKey("game_button_text")
        } catch (e: Exception) {
            Log.e(TAG, "清理MMKV数据时出错: ${e.message}")
        }
        
        try {
            // Hands the WebView back to the pool instead of destroying it here.
            webView?.let { webView ->
                WebViewPool.getInstance().releaseWebView(webView)
            }
        } catch (e: Exception) {
            Log.e(TAG, "销毁WebView时出错: ${e.message}")
        }
        
        super.onDestroy()
    }



    /**
     * Only the first result is checked. An empty array, as after a cancelled dialog, counts as a
     * denial. Either way the pending request is cleared so it is resolved only once.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 用户授予了权限，授予WebView权限请求
                    pendingPermissionRequest?.let { request ->
                        runOnUiThread {
                            // grant is posted through runOnUiThread, so it happens on the main
                            // thread.
                            request.grant(request.resources)
                        }
                    }
                } else {
                    // 用户拒绝了权限，拒绝WebView权限请求
                    pendingPermissionRequest?.deny()
                }
                pendingPermissionRequest = null
            }
        }
    }

    /**
     * An open bottom sheet overrides the mode with portrait. Otherwise "portrait" and "landscape"
     * lock the screen and "auto" follows the sensor.
     */
    private fun setScreenOrientation() {
        // 底部WebView弹窗激活时强制竖屏
        if (isBottomWebDialogShowing) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }
        
        when (orientationMode) {
            ORIENTATION_PORTRAIT -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            ORIENTATION_LANDSCAPE -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            ORIENTATION_AUTO -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
    }

    /**
     * 重写onConfigurationChanged以支持screen orientation
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val orientation = newConfig.orientation
        // 如果底部弹窗激活且当前不是竖屏，强制设置为竖屏
        if (isBottomWebDialogShowing && orientation != 1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 启用沉浸式模式，隐藏系统栏
     */
    fun enableImmersiveMode() {

        val window = this.window

        // API 30 and above uses the insets controller, where a swipe shows the bars briefly. Older
        // levels OR the immersive flags into the existing visibility, so flags already set are
        // kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = WindowCompat
                .getInsetsController(window, window.decorView)
            controller.apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // 兼容旧版本
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or
                        (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }

        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        
        // With transparent bars and no decor fitting, the content spans the whole screen.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    /**
     * 创建DownloadListener：data图片保存到相册，其余链接交给浏览器打开
     */
    private fun createDownloadListener(): DownloadListener {
        // Takes the image branch only when the mimetype contains "image" and the url does not
        // start with "http", so an https image also goes to the viewer. A null url throws at the
        // !! in either branch.
        return DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (mimetype != null && mimetype.contains("image") && !url!!.startsWith("http")) {
                val bitmap: Bitmap? = Utils.base64ToBitmap(url)
                if (bitmap == null) {
                    ToastUtils.showShort(getString(R.string.download_failed))
                    return@DownloadListener
                }
                // Saves the file as qrcode_ plus the current milliseconds plus .jpg. A null result
                // from the save reports failure.
                if (Utils.saveImageToGallery(this, bitmap, "qrcode_${System.currentTimeMillis()}.jpg") == null) {
                    ToastUtils.showShort(getString(R.string.download_failed))
                    return@DownloadListener
                }
                ToastUtils.showShort(getString(R.string.download_success))
                return@DownloadListener
            }
            // Opens the link in an app that handles browsable VIEW intents. If none exists, the
            // failure toast is shown.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url!!)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ToastUtils.showShort(getString(R.string.download_failed))
            }
        }
    }

    /**
     * 处理底部对话框的文件选择
     * @param filePathCallback 文件路径回调
     * @param fileChooserParams 文件选择参数
     */
    fun handleBottomDialogFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: android.webkit.WebChromeClient.FileChooserParams?
    ) {

        // The chooser intent is rebuilt as an ACTION_OPEN_DOCUMENT image picker. With null params
        // nothing is launched. filePathCallback is not used here; the result reaches
        // BottomWebDialog through onActivityResult code 2001.
        val intent = fileChooserParams?.createIntent()
        intent?.let {
            it.addCategory(Intent.CATEGORY_OPENABLE)
            it.type = "image/*"
            it.action = Intent.ACTION_OPEN_DOCUMENT

            startActivityForResult(it, 2001)
        }
    }

    /**
     * Truncates toward zero. For example, 55dp at density 2.625 is 144.375, which becomes 144.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    /**
     * 显示Loading
     */
    fun showLoading() {
        loadingManager?.showLoading()
    }

    /**
     * 隐藏Loading
     */
    fun hideLoading() {
        loadingManager?.hideLoading()
    }

    /**
     * 检查Loading是否正在显示
     */
    fun isLoadingShowing(): Boolean {
        // Reports false when no loading manager exists.
        return loadingManager?.isLoadingShowing() ?: false
    }

    /**
     * Acts only when both the flag and the view are set. It removes the view, makes the WebView
     * visible again, clears the state, and then reapplies the orientation rule.
     */
    private fun hideCustomFullscreen() {
        if (isInCustomFullscreen && customFullscreenView != null) {
            try {
                // 移除自定义全屏视图
                rootView.removeView(customFullscreenView)

            } catch (e: Exception) {
                Log.e(TAG, "移除全屏视图时出错: ${e.message}")
            }
            
            // 恢复当前显示的WebView
            webView?.visibility = View.VISIBLE
            
            customFullscreenView = null
            isInCustomFullscreen = false
            
            // 恢复screen orientation
            setScreenOrientation()

        }
    }
}

/** Button actions of the home notice (balance sync reminder). */
object HomeNoticeActions {
    /**
     * Both close actions here only remove the overlay and keep the game open.
     */
    @JvmStatic
    fun closeNoticeOnly(activity: X5GameWebViewActivity, composeView: ComposeView): Any = activity.closeDialog(composeView)

    @JvmStatic
    fun closeNoticeOnSync(activity: X5GameWebViewActivity, composeView: ComposeView): Any = activity.closeDialog(composeView)

    @JvmStatic
    fun returnToLobbyFromNotice(activity: X5GameWebViewActivity, composeView: ComposeView): Any {
        activity.closeDialog(composeView)
        return activity.onLobbyButtonClick()
    }
}

/** Button actions of the wallet notice: back to the lobby, close, or open the recharge sheet. */
object WalletNoticeActions {
    /**
     * Same as the home notice's return action: remove the overlay, then finish.
     */
    @JvmStatic
    fun returnToLobbyFromWallet(activity: X5GameWebViewActivity, composeView: ComposeView): Any {
        activity.closeDialog(composeView)
        return activity.onLobbyButtonClick()
    }

    @JvmStatic
    fun closeWalletNotice(activity: X5GameWebViewActivity, composeView: ComposeView): Any = activity.closeDialog(composeView)

    @JvmStatic
    fun openRechargeDialog(activity: X5GameWebViewActivity, composeView: ComposeView): Any {
        activity.closeDialog(composeView)
        return activity.showBottomWebDialog()
    }
}
