/*
 * Hosts the app's main web page in an AgentWeb view and layers Compose dialogs and a loading
 * overlay over it. onCreate stores any deep-link data, subscribes to host changes, and builds the
 * FrameLayout root and AgentWebManager before setContent. renderWebViewScreen then shows that root
 * with the overlay and the dialogs, and its LaunchedEffect runs the host check and loads the
 * current host. Most of the screen's state sits in MutableState fields that the companion
 * functions and the public setters write, so the web bridge and background work drive the UI by
 * writing those fields, several of them through runOnUiThread. Both update dialogs share one set
 * of download state, progress and sizes, which the APK download callbacks fill.
 */
package com.ic.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.ic.app.web.AgentWebManager
import com.ic.app.web.WebViewPool
import com.ic.n999_036.auth.TraditionalGoogleSignInManager
import com.ic.n999_036.update.DialogStyle
import com.ic.n999_036.update.DnsUpdateDialog
import com.ic.n999_036.update.DownloadState
import com.ic.n999_036.update.KCUpdateDialog
import com.ic.n999_036.update.NoticeDialog
import com.ic.n999_036.update.ReInitDialog
import com.ic.n999_036.update.UpdateDialog
import com.ic.n999_036.update.UpdateDialogBackgroundStyle
import com.ic.n999_036.update.UpdateInfo
import com.ic.n999_036.update.UpdateManager
import com.ic.n999_036.update.openOfficialUrl
import com.ic.n999_036.utils.DnsHijackDetector
import com.ic.n999_036.utils.MMKVUtils
import com.just.agentweb.AgentWeb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Launcher screen: checks the hosts (HostURLManager), shows the verified host's lobby in the
 * AgentWeb view with the AndroidJS bridge, and over it the full-screen loading, the update, DNS,
 * re-init and network error dialogs and the APK download.
 */
@Suppress("UNCHECKED_CAST")
class MainActivity : ComponentActivity() {

    companion object {
        private const val TAG = "MainActivity"

        @JvmStatic
        fun recomposeWebViewScreen(activity: MainActivity, changed: Int, composer: Composer, force: Int): Any {
            // Re-runs renderWebViewScreen in the given composer, with bit 0 of the changed flags
            // set.
            val content: @Composable () -> Unit = { activity.renderWebViewScreen() }
            (content as (Composer, Int) -> Unit)(composer, changed or 1)
            return Unit
        }

        @JvmStatic
        fun recomposeFullScreenLoading(activity: MainActivity, show: Boolean, changed: Int, composer: Composer, force: Int): Any {
            // Re-runs the overlay for the given show flag in the given composer, with bit 0 of the
            // changed flags set.
            val content: @Composable () -> Unit = { activity.renderFullScreenLoading(show) }
            (content as (Composer, Int) -> Unit)(composer, changed or 1)
            return Unit
        }

        /** AndroidView factory: the root that holds the AgentWeb view. */
        @JvmStatic
        fun provideRootView(activity: MainActivity, context: Context): View = activity.rootView

        /** The AgentWeb view lives as long as the composition. */
        @JvmStatic
        fun destroyAgentWebOnDispose(activity: MainActivity, scope: DisposableEffectScope): DisposableEffectResult =
            WebViewDisposeAgentWeb(activity)

        @JvmStatic
        fun loadUrlInWebView(activity: MainActivity, url: String): Any {
            // With no manager yet, the safe call drops the url.
            activity.agentWebManager?.loadUrl(url)
            return Unit
        }

        @JvmStatic
        fun showLoadingAndLoadHost(activity: MainActivity, host: String) {
            // The overlay is shown before the load starts; markPageLoaded hides it when the page
            // finishes.
            activity.showLoading()
            activity.agentWebManager?.loadUrl(host)
        }

        @JvmStatic
        fun onPageLoadCompleted(activity: MainActivity): Any {
            // Captures !pageLoaded on the calling thread before the hop to the UI thread; the
            // value is true until a completion has set pageLoaded.
            activity.runOnUiThread(ActivityRunnable(activity, !activity.pageLoaded))
            return Unit
        }

        /** Hides the loading; the first finished page also sets the bridge's app-init state. */
        @JvmStatic
        fun markPageLoaded(activity: MainActivity, firstLoad: Boolean) {
            // pageLoaded is never reset, so callAppInitState runs for the first finished page
            // only, not for pages loaded later.
            activity.pageLoaded = true
            activity.loading.value = false
            if (firstLoad) activity.agentWebManager?.getJSInterface()?.callAppInitState()
        }

        /** Hands the update dialogs' openers to the bridge while the dialogs are composed. */
        @JvmStatic
        fun registerUpdateDialogOpeners(
            activity: MainActivity,
            updateInfo: MutableState<UpdateInfo?>,
            showIc: MutableState<Boolean>,
            showKc: MutableState<Boolean>,
            scope: DisposableEffectScope
        ): DisposableEffectResult {
            // Both openers write the same updateInfo state, so the dialog that appears depends
            // only on which opener the bridge calls.
            activity.showUpdateDialog = UpdateInfoCallback(updateInfo, showIc, 1) as (UpdateInfo) -> Unit
            activity.showKCUpdateDialog = UpdateInfoCallback(updateInfo, showKc, 2) as (UpdateInfo) -> Unit
            return WebViewDisposeDialogs(activity)
        }

        @JvmStatic
        fun openIcUpdateDialog(updateInfo: MutableState<UpdateInfo?>, show: MutableState<Boolean>, info: UpdateInfo): Any {
            // updateInfo is set first; the dialog needs it to be non-null before it shows
            // anything.
            updateInfo.value = info
            show.value = true
            return Unit
        }

        @JvmStatic
        fun openKcUpdateDialog(updateInfo: MutableState<UpdateInfo?>, show: MutableState<Boolean>, info: UpdateInfo): Any =
            openIcUpdateDialog(updateInfo, show, info)

        /** Dismiss of the IC update dialog. */
        @JvmStatic
        fun dismissIcUpdateDialog(activity: MainActivity, updateInfo: MutableState<UpdateInfo?>, show: MutableState<Boolean>): Any {
            // updateInfo is kept. Only the flag and the shared downloadState are reset, so the
            // next opening starts from NOT_STARTED.
            show.value = false
            activity.downloadState.value = DownloadState.NOT_STARTED
            return Unit
        }

        /** Dismiss of the KC update dialog. */
        @JvmStatic
        fun dismissKcUpdateDialog(activity: MainActivity, updateInfo: MutableState<UpdateInfo?>, show: MutableState<Boolean>): Any =
            dismissIcUpdateDialog(activity, updateInfo, show)

        /** Update button of the IC dialog: the KC dialog's download (below), its progress shown in the dialog. */
        @JvmStatic
        fun handleUpdateDownloadClick(context: Context, activity: MainActivity, updateInfo: MutableState<UpdateInfo?>): Any =
            handleUpdateDownloadWithProgressClick(context, activity, updateInfo)

        /** Update button of the KC dialog: downloads the APK with its progress; UpdateManager then installs it. */
        @JvmStatic
        fun handleUpdateDownloadWithProgressClick(context: Context, activity: MainActivity, updateInfo: MutableState<UpdateInfo?>): Any {
            // Without info, the click does nothing and the state stays as it was.
            val info = updateInfo.value ?: return Unit
            // DOWNLOADING is set before the call, so the dialog switches its button at once;
            // showDownloadResult later sets COMPLETED or NOT_STARTED.
            activity.downloadState.value = DownloadState.DOWNLOADING
            UpdateManager(context).downloadAndInstallApkWithProgress(
                info.downloadUrl,
                ThrowableHandler(activity, 0) as (Float, String, String) -> Unit,
                MainActivityCallback(activity, 4) as (Boolean) -> Unit
            )
            return Unit
        }

        @JvmStatic
        fun updateDownloadProgress(activity: MainActivity, progress: Float, downloadedSize: String, totalSize: String): Any {
            // The three values are written together so that the KC dialog's bar and size texts
            // stay in step; the sizes arrive as ready-made strings.
            activity.downloadProgress.value = progress
            activity.downloadedSize.value = downloadedSize
            activity.totalSize.value = totalSize
            return Unit
        }

        @JvmStatic
        fun onDownloadResultReceived(activity: MainActivity, success: Boolean): Any {
            // runOnUiThread runs the runnable at once when already on the UI thread; otherwise it
            // posts it.
            activity.runOnUiThread(ActivityRunnable(activity, success, 1))
            return Unit
        }

        @JvmStatic
        fun onDownloadWithProgressResultReceived(activity: MainActivity, success: Boolean): Any {
            // Same hop as the plain download result, with selector 0.
            activity.runOnUiThread(ActivityRunnable(activity, success, 0))
            return Unit
        }

        @JvmStatic
        fun showDownloadResult(activity: MainActivity, success: Boolean) {
            // A failure goes back to NOT_STARTED so the button can be pressed again, and a short
            // toast reports it; a success only marks COMPLETED here.
            activity.downloadState.value = if (success) DownloadState.COMPLETED else DownloadState.NOT_STARTED
            if (!success) ToastUtils.showShort(activity.getString(R.string.download_failed))
        }

        @JvmStatic
        fun showDownloadWithProgressResult(activity: MainActivity, success: Boolean) {
            // Both download paths end the same way.
            showDownloadResult(activity, success)
        }

        /** Re-init succeeded: the verified host is loaded. */
        @JvmStatic
        fun loadHostAfterReInit(activity: MainActivity, context: Context): Any {
            // The re-init dialog closes and the overlay shows before the load; when getCurrentHost
            // returns null, nothing loads and the overlay stays up.
            activity.showReInitDialog.value = false
            activity.showLoading()
            HostURLManager.getCurrentHost(context)?.let { activity.agentWebManager?.loadUrl(it) }
            return Unit
        }

        /** Re-init failed: the network error notice replaces the re-init dialog. */
        @JvmStatic
        fun showNetworkErrorNotice(activity: MainActivity, context: Context): Any {
            // The re-init dialog closes first so that the two dialogs do not stack.
            activity.showReInitDialog.value = false
            activity.showNotice.value = true
            return Unit
        }

        @JvmStatic
        fun closeNetworkErrorNotice(activity: MainActivity): Any {
            activity.showNotice.value = false
            return Unit
        }

        /** Retry: back to the re-init dialog. */
        @JvmStatic
        fun retryReInit(activity: MainActivity): Any {
            // The notice closes and a fresh re-init dialog opens.
            activity.showNotice.value = false
            activity.showReInitDialog.value = true
            return Unit
        }

        @JvmStatic
        fun cancelNetworkErrorNotice(activity: MainActivity): Any = closeNetworkErrorNotice(activity)

        @JvmStatic
        fun closeDnsUpdateDialog(activity: MainActivity): Any {
            activity.showDnsDialog.value = false
            return Unit
        }

        @JvmStatic
        fun openOfficialSiteFromDnsDialog(activity: MainActivity): Any {
            // The dialog closes before the official site opens; the result is whatever
            // openOfficialUrl returns.
            activity.showDnsDialog.value = false
            return openOfficialUrl(activity)
        }

        @JvmStatic fun doNothingOnLoad(): Any = Unit

        @JvmStatic fun doNothing(): Any = Unit

        /**
         * Closes every activity of the app through ActivityUtils.
         */
        @JvmStatic fun finishAllActivities(): Any = ActivityUtils.finishAllActivities()

        /** Result of a script run by loadjsCall, which ignores it. */
        @JvmStatic fun ignoreJsResult(result: String?) {
        }
    }

    /**
     * Gates Back: onKeyDown lets the web view go back only while this is true.
     */
    var enabledGoBack = false
    var isReturningFromGameWebview = false
    var formCode: String? = null
    /**
     * Null until registerUpdateDialogOpeners sets it; the same holds for the KC opener below.
     */
    var showUpdateDialog: ((UpdateInfo) -> Unit)? = null
    var showKCUpdateDialog: ((UpdateInfo) -> Unit)? = null
    var agentWebManager: AgentWebManager? = null
    var agentWeb: AgentWeb? = null

    /**
     * lateinit: created in onCreate before setContent, so it exists by the time the screen is
     * composed.
     */
    private lateinit var rootView: FrameLayout
    /**
     * Set by markPageLoaded; decides which page completion counts as the first.
     */
    private var pageLoaded = false
    /**
     * Set by checkLocalUpdate; once it is true, initAgentWebEffect does not load the current host
     * over the update page.
     */
    private var updatePageOpened = false
    /**
     * Starts true, so the overlay covers the web view until the first page finishes or the re-init
     * path clears it.
     */
    private val loading = mutableStateOf(true)
    /**
     * Text under the spinner; an empty string hides it.
     */
    private val checkState = mutableStateOf("")
    private val icStyle = mutableStateOf(UpdateDialogBackgroundStyle.DARK_BLUE)
    private val kcStyle = mutableStateOf(DialogStyle.RED)
    private val showDnsDialog = mutableStateOf(false)
    private val showReInitDialog = mutableStateOf(false)
    private val showNotice = mutableStateOf(false)
    /**
     * Shared by both update dialogs, together with the progress and the two size strings below.
     */
    private val downloadState = mutableStateOf(DownloadState.NOT_STARTED)
    private val downloadProgress = mutableStateOf(0f)
    private val downloadedSize = mutableStateOf("")
    private val totalSize = mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without data stores nothing and keeps any values stored earlier.
        intent?.data?.toString()?.let {
            MMKVUtils.putString(MMKVUtils.SCHEME_INFO, it)
            MMKVUtils.putString(MMKVUtils.SCHEME_INFO_WEB, it)
        }
        // A later host change reloads the web view; onDestroy clears the listener so that a
        // destroyed activity is not called.
        HostURLManager.hostChangeListener = ::reloadWebViewWithHost
        WebViewPool.getInstance().initialize(this)
        // Built here, before STARTED: the bridge registers its activity result launcher.
        rootView = FrameLayout(this)
        agentWebManager = AgentWebManager(this, rootView).also {
            it.initializeAgentWeb(MainActivitySupplier(this, 5) as () -> Unit)
        }
        // Read only after initializeAgentWeb returns, so it holds the manager's initialized
        // instance.
        agentWeb = agentWebManager?.agentWeb
        setContent { renderWebViewScreen() }
    }

    private fun reloadWebViewWithHost(host: String) {
        // Host changes may arrive on any thread; the reload is posted to the UI thread.
        runOnUiThread(UpdateRunnable(1, host, this))
    }

    @Composable
    private fun renderWebViewScreen() {
        // Children draw in order: the web view first, then the overlay and the dialogs over it.
        Box(modifier = Modifier.fillMaxSize()) {
            AndroidView(factory = MainActivityCallback(this@MainActivity, 0) as (Context) -> View, modifier = Modifier.fillMaxSize())
            renderFullScreenLoading(loading.value)
            registerUpdateDialogs()
            showDnsUpdateDialog()
            showNetworkError()
        }
        // Keyed on Unit, so it runs once and is disposed only when the screen leaves composition.
        DisposableEffect(Unit, MainActivityCallback(this, 2) as DisposableEffectScope.() -> DisposableEffectResult)
        // Starts once on entering composition; recomposition does not restart the host check.
        LaunchedEffect(Unit) { initAgentWebEffect() }
    }

    /** Checks the hosts, then loads the current one unless the check opened the update page; without network the re-init dialog shows. */
    private suspend fun initAgentWebEffect() {
        // The host check is awaited first, because its result decides both branches below.
        HostURLManager.init(this)
        // Only an unverified host without network stops here: the overlay is cleared and the
        // re-init dialog takes over. getIsVerify returning null counts as unverified.
        if (HostURLManager.getIsVerify() != true && !NetworkUtils.isConnected()) {
            loading.value = false
            showReInitDialog.value = true
            return
        }
        // If the check opened the update page through checkLocalUpdate, loading the host now would
        // replace that page.
        if (updatePageOpened) return
        // A null current host loads nothing.
        HostURLManager.getCurrentHost(this)?.let(MainActivityCallback(this, 3) as (String) -> Unit)
    }

    @Composable
    private fun renderFullScreenLoading(show: Boolean) {
        // Returning early composes nothing, which removes the overlay.
        if (!show) return
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                CircularProgressIndicator(color = colorResource(R.color.status_bar_color))
                if (checkState.value.isNotEmpty()) Text(text = checkState.value, color = Color.White)
            }
        }
    }

    @Composable
    private fun registerUpdateDialogs() {
        val context = LocalContext.current
        val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
        val showIc = remember { mutableStateOf(false) }
        val showKc = remember { mutableStateOf(false) }
        // Keyed on Unit: the openers are registered once while these dialogs stay composed.
        DisposableEffect(Unit, ContextCallback(this, updateInfo, showIc, showKc) as DisposableEffectScope.() -> DisposableEffectResult)
        val info = updateInfo.value
        // Both dialogs read the shared download state, so a download started from one shows its
        // progress in whichever dialog is open.
        if (info != null && showIc.value) {
            UpdateDialog(
                updateInfo = info,
                onDismissRequest = MainActivityTask(this, updateInfo, showIc, 0) as () -> Unit,
                onConfirm = MainActivityThunk(context, this, updateInfo, 0) as () -> Unit,
                downloadState = downloadState.value,
                downloadProgress = downloadProgress.value,
                style = icStyle.value
            )
        }
        if (info != null && showKc.value) {
            KCUpdateDialog(
                updateInfo = info,
                onDismissRequest = MainActivityTask(this, updateInfo, showKc, 1) as () -> Unit,
                onConfirm = MainActivityThunk(context, this, updateInfo, 1) as () -> Unit,
                downloadState = downloadState.value,
                downloadProgress = downloadProgress.value,
                downloadedSize = downloadedSize.value,
                totalSize = totalSize.value,
                dialogStyle = kcStyle.value
            )
        }
    }

    @Composable
    private fun showDnsUpdateDialog() {
        // Shown while showDnsDialog is true; setShowDnsDialog and the DNS check change that flag.
        if (showDnsDialog.value) {
            DnsUpdateDialog(MainActivitySupplier(this, 3) as () -> Unit, 0f, currentComposer, 0, 2)
        }
    }

    @Composable
    private fun showNetworkError() {
        val context = LocalContext.current
        if (showReInitDialog.value) {
            ReInitDialog(
                onDismissRequest = DialogSupplier(2) as () -> Unit,
                onReloadSuccess = ActivityContextSupplier(this, context, 0) as () -> Unit,
                onReloadFailed = ActivityContextSupplier(this, context, 1) as () -> Unit,
                style = kcStyle.value
            )
        }
        if (showNotice.value) {
            NoticeDialog(
                onClose = MainActivitySupplier(this, 0) as () -> Unit,
                onContinue = MainActivitySupplier(this, 1) as () -> Unit,
                onReturn = MainActivitySupplier(this, 2) as () -> Unit,
                tipTextContent = context.getString(R.string.network_request_failed),
                returnButtonText = context.getString(R.string.cancel),
                continueButtonText = context.getString(R.string.reload)
            )
        }
    }

    fun loadjsCall(js: String) {
        // The script runs in the AgentWeb web view on the UI thread; with no web view yet, nothing
        // runs.
        runOnUiThread { agentWeb?.webCreator?.webView?.evaluateJavascript(js, ValueCallbackDispatcher(0) as ValueCallback<String>) }
    }

    fun showLoading() {
        loading.value = true
    }

    fun setUiIcStyle(style: UpdateDialogBackgroundStyle) {
        icStyle.value = style
    }

    fun setUiStyle(style: DialogStyle) {
        kcStyle.value = style
    }

    fun setCheckState(state: String) {
        checkState.value = state
    }

    fun setShowDnsDialog(show: Boolean) {
        showDnsDialog.value = show
    }

    /** Looks again for an update address whose DNS is not hijacked; with one and a network, checks it. */
    fun startDnsHijackDetectionAndNetworkVerification() {
        lifecycleScope.launch(Dispatchers.IO) {
            // The candidates come from the comma-separated updateUrl resource; a null or empty
            // result leaves the DNS dialog as it is.
            val cleanUrl = DnsHijackDetector.detectDnsHijack(this@MainActivity, getString(R.string.updateUrl).split(","))
            if (!cleanUrl.isNullOrEmpty() && NetworkUtils.isConnected()) {
                setShowDnsDialog(false)
                // Adds a trailing slash when it is missing: "x/up" becomes "x/up/", while "x/up/"
                // is kept as it is.
                checkLocalUpdate(if (cleanUrl.endsWith("/")) cleanUrl else "$cleanUrl/")
            }
        }
    }

    /** Opens the update page at url in the web view; the page offers the update through the bridge. */
    fun checkLocalUpdate(url: String) {
        // Set before the load is posted, so a host check that is still running skips loading the
        // current host.
        updatePageOpened = true
        runOnUiThread { agentWebManager?.loadUrl(url) }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only when going back is enabled and the manager's goBack returns true;
        // otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && enabledGoBack && agentWebManager?.goBack() == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to both the file-upload handler and Google sign-in; no request code is
        // filtered out here.
        agentWebManager?.handleFileUploadResult(requestCode, resultCode, data)
        TraditionalGoogleSignInManager.getInstance().handleActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the web view together with the activity.
        agentWebManager?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the web view together with the activity.
        agentWebManager?.onResume()
    }

    override fun onDestroy() {
        // The listener is cleared before the web view is destroyed, so a late host change cannot
        // reload a destroyed view.
        HostURLManager.hostChangeListener = null
        agentWebManager?.destroy()
        super.onDestroy()
    }
}
