/*
 * Shows a web page in a bottom sheet over an Activity. A full-size FrameLayout holds a clickable
 * scrim at child index 0 and a content panel at child index 1, and the panel hosts an AgentWeb
 * WebView. The constructor builds both, starts loading the url and leaves the overlay transparent
 * with the panel pushed below its own height, so a caller must add the view to a parent and then
 * call show to animate it in. A scrim tap calls dismiss, which animates the sheet out but is
 * ignored while a file chooser opened by the page is pending. handleFileChooserResult passes the
 * picked URIs to the page's stored callback and lifts that block.
 */
package com.ic.game.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.ic.app.R
import com.ic.app.X5GameWebViewActivity
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient

import java.util.Locale

/**
 * context must be an AppCompatActivity, since setupDialog casts it for AgentWeb and for
 * startActivityForResult; onDismiss is run only by removeAndDismiss.
 */
class BottomWebDialog(
    private val context: Activity,
    private val url: String,
    private val onDismiss: () -> Any?,
) : FrameLayout(context) {

    /**
     * Assigned in setupDialog during init, so it is set before any other method or
     * onDetachedFromWindow can run.
     */
    private lateinit var agentWeb: AgentWeb
    /**
     * Makes show and dismiss idempotent: a second show while visible, or a second dismiss while
     * hiding, returns at once.
     */
    private var isShowing = false

    /**
     * Holds the page's file chooser callback from onShowFileChooser until handleFileChooserResult
     * or clearFileUploadCallback; other classes can read it but only this class sets it.
     */
    var fileUploadCallback: ValueCallback<Array<Uri>>? = null
        private set

    /**
     * True from onShowFileChooser until the result is handled or cleared; while true, dismiss does
     * nothing, so a scrim tap during picking leaves the sheet open.
     */
    private var isFileChooserActive = false

    companion object {
        /**
         * Request code passed to startActivityForResult when the chooser is launched for a host
         * that is not an X5GameWebViewActivity.
         */
        const val BOTTOM_DIALOG_FILE_CHOOSER_REQUEST = 2001

        /**
         * Detaches the dialog from whatever ViewGroup holds it, which runs onDetachedFromWindow if
         * it was attached and so destroys the web lifecycle, then runs the caller's onDismiss.
         */
        @JvmStatic
        fun removeAndDismiss(dialog: BottomWebDialog) {
            (dialog.parent as? ViewGroup)?.removeView(dialog)
            dialog.onDismiss()
        }

        /**
         * Used below API 35: the panel keeps the bottom margin of 0 set at construction and insets
         * pass on unchanged.
         */
        private fun passThroughInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat = insets

        /**
         * From API 35 on, recomputes the panel's bottom margin each time insets change, e.g. a 126
         * px navigation bar gives bottomMargin 126 and a hidden bar gives 0; the same insets are
         * returned so children still receive them.
         */
        private fun applyBottomInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams
            layoutParams.bottomMargin = if (navBarHeight > 0) navBarHeight else 0
            view.layoutParams = layoutParams
            return insets
        }
    }

    init {
        setupDialog()
    }

    /**
     * Scheme and host compare case-insensitively and ports must be equal; Uri.getPort gives -1
     * when no port is written, so an origin with an explicit 443 does not match a base url without
     * one. A null origin or a url with no host gives false.
     */
    private fun isDialogOrigin(origin: Uri?): Boolean {
        if (origin == null) return false
        val base = Uri.parse(url)
        val baseHost = base.host ?: return false
        return origin.scheme.equals(base.scheme, ignoreCase = true) &&
            baseHost.equals(origin.host, ignoreCase = true) &&
            origin.port == base.port
    }

    /**
     * Returns the navigation bar height in px by trying the decor view's root insets, then
     * BarUtils, then the system navigation_bar_height dimen; the first positive value wins, and 0
     * comes back if none is positive or any step throws.
     */
    private fun getNavigationBarHeight(): Int {
        return try {
            val decorView = context.window.decorView
            val windowInsets = ViewCompat.getRootWindowInsets(decorView)
            if (windowInsets != null) {
                val navBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                if (navBarInsets.bottom > 0) return navBarInsets.bottom
            }

            val utilBarHeight = BarUtils.getNavBarHeight()
            if (utilBarHeight > 0) return utilBarHeight

            val resourceId = context.resources.getIdentifier(
                "navigation_bar_height",
                "dimen",
                "android",
            )
            if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        } catch (e: Exception) {
            0
        }
    }

    private fun hasNavigationBar(): Boolean {
        return try {
            val decorView = context.window.decorView
            val windowInsets = ViewCompat.getRootWindowInsets(decorView)
            if (windowInsets != null) {
                val navBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                if (navBarInsets.bottom > 0) return true
            }

            val realHeight = context.resources.displayMetrics.heightPixels
            val rect = Rect()
            context.window.decorView.getWindowVisibleDisplayFrame(rect)
            val visibleHeight = rect.bottom - rect.top
            if (realHeight - visibleHeight > 50) return true

            val resources = context.resources
            val resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android")
            if (resourceId > 0) {
                if (resources.getBoolean(resourceId)) return true
            }

            val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
            val deviceHasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            val deviceHasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)

            !hasMenuKey && !deviceHasKey && !deviceHasHomeKey
        } catch (e: Exception) {
            BarUtils.getNavBarHeight() > 0
        }
    }

    private fun isInFullScreenMode(): Boolean {
        return try {
            if (context is X5GameWebViewActivity) {
                val field = X5GameWebViewActivity::class.java.getDeclaredField("fullScreen")
                field.isAccessible = true
                field.getBoolean(context)
            } else {
                val decorView = context.window.decorView
                val uiVisibility = decorView.systemUiVisibility
                (uiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 ||
                    (uiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
            }
        } catch (e: Exception) {
            try {
                (context.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
            } catch (e2: Exception) {
                false
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupDialog() {
        // The overlay fills its parent and stays transparent itself; the scrim child supplies the
        // dimming.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))

        // Added first so it sits at child index 0 beneath the panel; a tap anywhere outside the
        // panel calls dismiss.
        View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            setBackgroundColor(0x80000000.toInt())
            setOnClickListener { dismiss() }
        }.also { addView(it) }

        // Takes the larger display side so the height does not depend on orientation; e.g.
        // 1080×2400 gives 2400 either way, and the panel height becomes 2400 × 0.8 = 1920 px.
        val screenHeight = context.resources.displayMetrics.let { dm ->
            if (dm.heightPixels > dm.widthPixels) dm.heightPixels else dm.widthPixels
        }
        val dialogHeight = (screenHeight * 0.8f).toInt()

        FrameLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                dialogHeight,
            ).apply {
                gravity = Gravity.BOTTOM
                // Below API 35 the margin stays 0; from API 35 on it starts at the measured bar
                // height, and the insets listener set below keeps it current.
                val navigationHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    getNavigationBarHeight()
                } else {
                    0
                }
                bottomMargin = if (navigationHeight > 0) navigationHeight else 0
            }
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
            background = ContextCompat.getDrawable(context, R.drawable.bottom_dialog_background)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(this, Companion::applyBottomInset)
            } else {
                ViewCompat.setOnApplyWindowInsetsListener(this, Companion::passThroughInsets)
            }
        }.also { dialogContent ->
            agentWeb = AgentWeb.with(context as AppCompatActivity)
                .setAgentWebParent(dialogContent, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .setWebChromeClient(object : WebChromeClient() {
                    // Requests from the dialog's own origin get every resource they ask for at
                    // once; any other origin is denied, and a null request is ignored.
                    override fun onPermissionRequest(request: PermissionRequest?) {
                        if (request == null) return
                        if (isDialogOrigin(request.origin)) {
                            request.grant(request.resources)
                        } else {
                            request.deny()
                        }
                    }

                    // The callback and flag are stored before anything launches so dismiss is
                    // blocked at once. An X5GameWebViewActivity host runs the picker itself;
                    // otherwise the platform's chooser intent is turned into an
                    // ACTION_OPEN_DOCUMENT request for openable images. Returning true tells the
                    // WebView the app will answer the callback.
                    override fun onShowFileChooser(
                        view: WebView?,
                        filePathCallback: ValueCallback<Array<Uri>>,
                        fileChooserParams: FileChooserParams?,
                    ): Boolean {
                        fileUploadCallback = filePathCallback
                        isFileChooserActive = true

                        if (context is X5GameWebViewActivity) {
                            context.handleBottomDialogFileChooser(filePathCallback, fileChooserParams)
                        } else {
                            val fileChooserIntent = fileChooserParams?.createIntent()
                            if (fileChooserIntent != null) {
                                fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
                                fileChooserIntent.type = "image/*"
                                fileChooserIntent.action = Intent.ACTION_OPEN_DOCUMENT
                                (context as AppCompatActivity).startActivityForResult(
                                    fileChooserIntent,
                                    BOTTOM_DIALOG_FILE_CHOOSER_REQUEST,
                                )
                            }
                        }
                        return true
                    }
                })
                .setWebViewClient(object : WebViewClient() {
                    // Empty urls and any starting with http, which includes https and is checked
                    // case-insensitively, return false so the WebView loads them. about:blank is
                    // swallowed, tm-action links are handled here, and any other scheme goes to an
                    // external app via ACTION_VIEW. If starting that app throws, the link is
                    // swallowed by returning true.
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        try {
                            val url = request?.url?.toString().orEmpty()
                            if (url.isEmpty() || url.lowercase(Locale.getDefault()).startsWith("http")) {
                                return false
                            }
                            if (url.lowercase(Locale.getDefault()).startsWith("about:blank")) {
                                return true
                            }

                            // tm-action links carry their action and its argument separated by "::"
                            if (request?.url?.toString()?.startsWith("tm-action") == true) {
                                // "tm-action::openUrl::X" splits into three parts and opens X in a
                                // browsable app; "tm-action::" splits into ["tm-action", ""], the
                                // trailing empty part is dropped, and size 1 returns false so the
                                // WebView loads it. Unknown actions, and openUrl with no argument,
                                // are consumed with no effect.
                                val parts = request.url?.toString().orEmpty().split("::").dropLastWhile { it.isEmpty() }
                                if (parts.size == 1) return false

                                val action = parts[1]
                                val jsonStr = if (parts.size > 2) parts[2] else null
                                if ("openUrl" == action && jsonStr != null) {
                                    // The trim drops spaces and control characters, so an argument
                                    // of only whitespace is consumed without launching anything.
                                    if (jsonStr.trim { it <= ' ' }.isEmpty()) return true

                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.data = Uri.parse(jsonStr)
                                    context.startActivity(intent)
                                    return true
                                }
                                return true
                            }

                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = request.url
                            context.startActivity(intent)
                            return true
                        } catch (ignored: Exception) {
                            return true
                        }
                        return false
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url)

            // JavaScript and DOM storage are on for the page; textZoom 100 keeps page text at its
            // own size whatever the system font scale is; autofill, password saving and form
            // saving are off.
            agentWeb.webCreator?.webView?.apply {
                overScrollMode = View.OVER_SCROLL_NEVER

                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    cacheMode = WebSettings.LOAD_DEFAULT
                    allowFileAccess = true
                    importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
                    savePassword = false
                    saveFormData = false
                    javaScriptCanOpenWindowsAutomatically = true
                    allowUniversalAccessFromFileURLs = true
                    textZoom = 100
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }

                // Lets third-party content in this WebView set and send cookies.
                CookieManager.getInstance().setAcceptThirdPartyCookies(agentWeb.webCreator?.webView, true)

                // Wide viewport with overview mode fits wide pages to the panel's width; pinch
                // zoom works without on-screen zoom buttons.
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                settings.setSupportZoom(true)
                settings.builtInZoomControls = true
                settings.displayZoomControls = false
            }

            // Page script reaches JSInterface's annotated methods under the name AndroidJS.
            agentWeb.jsInterfaceHolder?.addJavaObject("AndroidJS", JSInterface(this))
            addView(dialogContent)
            // Sets the hidden state that show animates from: panel moved down by its full height,
            // overlay fully transparent. The panel is added after the scrim, so getChildAt(1) in
            // show and dismiss finds it.
            dialogContent.translationY = dialogContent.layoutParams.height.toFloat()
            alpha = 0f
        }
    }

    class JSInterface(private val dialog: BottomWebDialog) {
        private val context = dialog.context

        companion object {
            @JvmStatic
            fun dismissDialog(dialog: BottomWebDialog) = dialog.dismiss()
        }

        @JavascriptInterface
        fun finishActivity() {
            dialog.post(BottomWebRunnable(dialog, 1))
        }

        @JavascriptInterface
        fun isAppInstalled(name: String): Boolean {
            // An empty name returns false without a package lookup.
            if (name.isEmpty()) return false
            return AppUtils.isAppInstalled(name)
        }

        @JavascriptInterface
        fun callPay(url: String) {
            // Any non-empty url is opened with ACTION_VIEW; if no app can take it, the exception
            // is printed and ignored.
            if (url.isNotEmpty()) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JavascriptInterface
        fun openGooglePlay(packageName: String) {
            // Tries the Play Store app first; if starting it throws, e.g. when no store app is
            // installed, it falls back to the store's web page in whatever app handles https.
            if (packageName.isEmpty()) return
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                intent.setPackage("com.android.vending")
                context.startActivity(intent)
            } catch (e: Exception) {
                val webIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName"),
                )
                context.startActivity(webIntent)
            }
        }
    }

    /**
     * Runs the overlay's alpha to 1 and the panel's translation to 0 together over 300 ms.
     */
    fun show() {
        if (isShowing) return
        isShowing = true
        animate().alpha(1f).setDuration(300).setInterpolator(AccelerateDecelerateInterpolator()).start()
        getChildAt(1).animate().translationY(0f).setDuration(300).setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    /**
     * Ignored while hidden or while a file chooser is pending. The panel slides down by its
     * current height as the overlay fades, both over 300 ms, and BottomWebRunnable(this, 0) runs
     * only after the fade ends.
     */
    fun dismiss() {
        if (!isShowing || isFileChooserActive) return
        isShowing = false
        val dialogContent = getChildAt(1)
        dialogContent.animate()
            .translationY(dialogContent.height.toFloat())
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
        animate()
            .alpha(0f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction(BottomWebRunnable(this, 0))
            .start()
    }

    /**
     * A multi-select result with three clip items yields a three-URI array; without clipData the
     * single data URI is wrapped; a cancelled result or empty data sends null. The callback is
     * answered at most once and then cleared, and the pending flag resets even when no callback
     * was stored.
     */
    fun handleFileChooserResult(resultCode: Int, data: Intent?) {
        fileUploadCallback?.let {
            if (resultCode == Activity.RESULT_OK) {
                val clip = data?.clipData
                fileUploadCallback?.onReceiveValue(if (clip != null) Array(clip.itemCount) { clip.getItemAt(it).uri } else data?.data?.let { arrayOf(it) })
            } else {
                fileUploadCallback?.onReceiveValue(null)
            }
            fileUploadCallback = null
        }
        isFileChooserActive = false
    }

    /**
     * Drops the callback without answering it and unblocks dismiss.
     */
    fun clearFileUploadCallback() {
        fileUploadCallback = null
        isFileChooserActive = false
    }

    /**
     * Clears the pending-chooser flag first so a waiting picker cannot block dismiss; still does
     * nothing if the dialog is already hidden.
     */
    fun forceDismiss() {
        isFileChooserActive = false
        dismiss()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Tears down the WebView through AgentWeb's lifecycle whenever the overlay leaves the
        // window.
        agentWeb.webLifeCycle?.onDestroy()
    }
}
