/*
 * Shows one game page in a web view borrowed from WebViewPool, with a translucent loading overlay
 * until the page reports that it has finished, and opens an update dialog when the page calls the
 * AndroidJS bridge. onCreate styles the window and then sets renderWebViewScreen as the content.
 * That composable hosts a FrameLayout root, attaches a pooled web view for the current url, and
 * draws the overlay and the dialog over it. The companion holds the screen's steps: reading the
 * url and orientation extras, going full screen, building the root, attaching and releasing the
 * web view, and opening the dialog. Three activity fields link these steps: rootView, webView and
 * onUpdateInfo, which carries the bridge's update info into the dialog state.
 */
package com.ic.app

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.ic.app.web.WebViewPool
import com.ic.n999_036.update.UpdateDialog
import com.ic.n999_036.update.UpdateInfo
import com.ic.n999_036.update.UpdateManager
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONObject

/**
 * Compose game screen: shows the intent's game url (extras url, orientation) in a pooled web view
 * under a full-screen loading until the page finishes; the page's AndroidJS.notifyUpdate opens the
 * update dialog.
 */
class GameWebviewActivity : ComponentActivity() {

    companion object {
        @JvmStatic
        fun recomposeWebViewScreen(activity: GameWebviewActivity, changed: Int, composer: Composer, force: Int): Any {
            // Re-runs renderWebViewScreen in the given composer, with bit 0 of the changed flags
            // set.
            val content: @Composable () -> Unit = { activity.renderWebViewScreen() }
            @Suppress("UNCHECKED_CAST")
            (content as (Composer, Int) -> Unit)(composer, changed or 1)
            return Unit
        }

        @JvmStatic
        fun applyIntentUrlAndOrientation(activity: GameWebviewActivity, url: MutableState<String>, orientation: MutableState<String>): Any {
            // A missing url extra becomes the empty string, which the check at the end of this
            // method turns into finish().
            url.value = activity.intent.getStringExtra("url") ?: ""
            orientation.value = activity.intent.getStringExtra("orientation") ?: X5GameWebViewActivity.ORIENTATION_AUTO
            // Any value other than the portrait and landscape constants falls to
            // SCREEN_ORIENTATION_SENSOR.
            activity.requestedOrientation = when (orientation.value) {
                X5GameWebViewActivity.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                X5GameWebViewActivity.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
            // The orientation is requested before this check, so an empty url still sets it;
            // finish() only schedules the close, and the method returns normally.
            if (url.value.isEmpty()) activity.finish()
            return Unit
        }

        /** Back while the page is still loading leaves the game. */
        @JvmStatic
        fun leaveGameOnBackWhileLoading(context: Context, activity: GameWebviewActivity, loading: MutableState<Boolean>): Any {
            // Clearing loading also turns off the BackHandler, whose enabled flag reads this
            // state, at the next composition.
            loading.value = false
            activity.finish()
            return Unit
        }

        @JvmStatic
        fun applyWindowFullScreen(activity: GameWebviewActivity, fullScreen: Boolean): Any {
            val window = activity.window
            // Only the full-screen case hides the bars; a swipe shows them for a moment, and then
            // they hide again.
            if (fullScreen) {
                WindowCompat.getInsetsController(window, window.decorView).apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
            // Without full screen the decor keeps fitting the system windows, so the content stays
            // clear of the bars; with it the content draws under the hidden bars.
            WindowCompat.setDecorFitsSystemWindows(window, !fullScreen)
            window.setBackgroundDrawableResource(R.color.status_bar_color)
            return Unit
        }

        @JvmStatic
        fun createRootView(activity: GameWebviewActivity, context: Context): View {
            // Kept in rootView so that attachPooledWebView can add the web view to it; if rootView
            // is still null at attach time, the safe call there adds nothing.
            return FrameLayout(context).also { activity.rootView = it }
        }

        /** Puts a pooled web view into the root view and loads the url; released on dispose. */
        @JvmStatic
        fun attachPooledWebView(
            activity: GameWebviewActivity,
            context: Context,
            url: MutableState<String>,
            loading: MutableState<Boolean>,
            scope: DisposableEffectScope
        ): DisposableEffectResult {
            WebViewPool.getInstance().initialize(context)
            // The effect is keyed on the url, so a change of url disposes the previous effect
            // first, and the old view returns to the pool before this one is acquired.
            val webView = WebViewPool.getInstance().acquireWebView()
            activity.webView = webView
            // Removed again in onDispose, so a view that returns to the pool does not keep this
            // activity's bridge.
            webView.addJavascriptInterface(JSInterface(activity), "AndroidJS")
            // Replaces any client the pooled view carried; this one only ends the loading overlay
            // when a page finishes.
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, finishedUrl: String) {
                    super.onPageFinished(view, finishedUrl)
                    loading.value = false
                }
            }
            activity.rootView?.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // An empty url loads nothing and leaves the overlay up.
            if (url.value.isNotEmpty()) webView.loadUrl(url.value)
            // Detaches the view from its parent, drops the bridge and the activity's reference,
            // and then hands the view back to the pool.
            return scope.onDispose {
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView.removeJavascriptInterface("AndroidJS")
                activity.webView = null
                WebViewPool.getInstance().releaseWebView(webView)
            }
        }

        @JvmStatic
        fun openUpdateDialog(info: MutableState<UpdateInfo?>, show: MutableState<Boolean>, updateInfo: UpdateInfo): Any {
            // Info is set before show; the screen shows the dialog only when both are set.
            info.value = updateInfo
            show.value = true
            return Unit
        }
    }

    /**
     * Set by createRootView; attachPooledWebView adds the web view to it.
     */
    private var rootView: FrameLayout? = null
    /**
     * The view currently borrowed from the pool. It is null before attach and after dispose, and
     * only this class writes it.
     */
    var webView: WebView? = null
        private set
    /**
     * Reassigned on each composition of renderWebViewScreen and null until the first one, so
     * deliverUpdateInfo's safe call drops any info reported before that.
     */
    private var onUpdateInfo: ((UpdateInfo) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window style is applied before setContent, so the first frame already has it.
        applyFullScreenActivityStyle()
        setContent { renderWebViewScreen() }
    }

    private fun applyFullScreenActivityStyle() {
        WebviewCallback(this, 0).invoke(resources.getBoolean(R.bool.fullScreen))
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun renderWebViewScreen() {
        val context = LocalContext.current
        // remember keeps these values across recompositions, but not across a recreation of the
        // activity.
        val url = remember { mutableStateOf("") }
        val orientation = remember { mutableStateOf(X5GameWebViewActivity.ORIENTATION_AUTO) }
        val loading = remember { mutableStateOf(true) }
        val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
        val showUpdate = remember { mutableStateOf(false) }
        // A remember block runs only on the first composition, so this task runs once per
        // composition.
        remember { GameWebviewTask(this, url, orientation).invoke() }
        // Reset on every composition, so the bridge always writes to this composition's remembered
        // state.
        onUpdateInfo = UpdateInfoCallback(updateInfo, showUpdate, 0) as (UpdateInfo) -> Unit

        Box(modifier = Modifier.fillMaxSize()) {
            AndroidView(factory = WebviewCallback(this@GameWebviewActivity, 1) as (Context) -> View, modifier = Modifier.fillMaxSize())
            // Keyed on url.value: a new url disposes the current web view and attaches a fresh
            // one.
            DisposableEffect(url.value, ContextCallback(url, loading, context, this@GameWebviewActivity) as DisposableEffectScope.() -> DisposableEffectResult)
            // Drawn after the AndroidView inside the Box, so the overlay sits on top of the web
            // view.
            renderFullScreenLoading(context, loading)
            val info = updateInfo.value
            if (showUpdate.value && info != null) {
                UpdateDialog(
                    updateInfo = info,
                    onDismissRequest = { showUpdate.value = false },
                    onConfirm = { UpdateManager(this@GameWebviewActivity).downloadAndInstallApk(info.downloadUrl) {} }
                )
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun renderFullScreenLoading(context: Context, loading: MutableState<Boolean>) {
        // Back is intercepted only while the page loads; after that it falls through to the
        // default handling.
        BackHandler(enabled = loading.value, onBack = GameWebviewTask(context, this, loading) as () -> Unit)
        if (loading.value) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = colorResource(R.color.status_bar_color))
            }
        }
    }

    /** Bridge "AndroidJS" of the game page. */
    class JSInterface(private val activity: GameWebviewActivity) {

        companion object {
            @JvmStatic
            fun deliverUpdateInfo(activity: GameWebviewActivity, info: UpdateInfo) {
                // With no composition yet, onUpdateInfo is null and the info is dropped.
                activity.onUpdateInfo?.invoke(info)
            }
        }

        /** info: {"downloadUrl": …, "versionCode": …, "forceUpdate": …} */
        @JavascriptInterface
        fun notifyUpdate(info: String) {
            // Input that is not a JSON object makes the JSONObject constructor throw before any
            // dialog state changes. Missing keys give "", 0 and false; for example
            // {"downloadUrl":"x","versionCode":12} yields forceUpdate false.
            val json = JSONObject(info)
            val updateInfo = UpdateInfo(json.optString("downloadUrl"), json.optInt("versionCode"), json.optBoolean("forceUpdate"))
            // JavascriptInterface methods run on a web view background thread, so the update is
            // handed to the UI thread before it touches Compose state.
            activity.runOnUiThread(UpdateRunnable(0, activity, updateInfo))
        }
    }
}
