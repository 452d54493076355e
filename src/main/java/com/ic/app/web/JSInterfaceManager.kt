/*
 * Exposes native Android operations to JavaScript running in the app's WebView: back-button
 * control, sharing, clipboard access, launching the game page, Google and LINE sign-in, update
 * dialogs, key-value storage, and device and attribution identifiers. JSInterfaceManager builds
 * one JSInterface with the host MainActivity and AgentWebManager, and getJSInterface hands that
 * same instance out. Methods marked @JavascriptInterface run on the WebView's bridge thread, so
 * screen work is posted to the main thread through ThreadUtils or runOnUiThread. Results that
 * arrive later, from the Google and LINE logins, go back to the page as javascript: URLs that call
 * window.androidBridge functions. Creating the manager also creates JSInterface, which registers
 * the LINE result launcher, so the manager must be built before the activity reaches STARTED, or
 * registerForActivityResult throws.
 */
package com.ic.app.web

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.provider.Settings
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import apkreader.ApkChannelUtils
import channel.ChannelInfo
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.ic.app.InviteCodeCallback
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.ic.app.MainActivity
import com.ic.app.R
import com.ic.app.X5GameWebViewActivity
import com.ic.n999_036.auth.GoogleAccountManager
import com.ic.n999_036.auth.TraditionalGoogleSignInManager
import com.ic.n999_036.crashlytics.CrashlyticsUtils
import com.ic.n999_036.update.DialogStyle
import com.ic.n999_036.update.UpdateDialogBackgroundStyle
import com.ic.n999_036.update.UpdateInfo
import com.ic.n999_036.update.UpdateManager
import com.ic.n999_036.utils.MMKVUtils
import com.ic.n999_036.utils.Utils
import com.linecorp.linesdk.LineApiResponse
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.tencent.mmkv.MMKV
import com.tencent.vasdolly.common.apk.SignatureNotFoundException
import io.openinstall.api.OpData
import io.openinstall.api.OpError
import io.openinstall.api.OpenInstall
import io.openinstall.api.ResultCallBack
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * JavaScript接口管理器
 * 管理WebView与JavaScript的交互
 */
class JSInterfaceManager(
    private val activity: MainActivity,
    private val webViewManager: AgentWebManager
) {
    /**
     * Singleton shared with the rest of the app; startGoogleLogin calls its init again on every
     * call before using it.
     */
    private val traditionalGoogleSignInManager = TraditionalGoogleSignInManager.getInstance()
    /**
     * Receives the signed-in account in startGoogleLogin's success callback so it can be stored.
     */
    private val googleAccountManager = GoogleAccountManager.getInstance(activity)
    /**
     * Built eagerly while the manager is being constructed. Its loginLauncher initializer
     * therefore calls registerForActivityResult at that point.
     */
    private val jsInterface = JSInterface()

    /**
     * 获取JavaScript接口实例
     */
    fun getJSInterface(): JSInterface {
        // Always returns the one instance created above, so flags such as appInitState and
        // webContentLoadState are shared by every caller.
        return jsInterface
    }

    /**
     * JavaScript接口类
     */
    inner class JSInterface {

        /**
         * Stays false until native code calls callAppInitState. Nothing here resets it, so after
         * that the page always reads true through getAppInitState.
         */
        private var appInitState = false // 应用初始化状态

        /**
         * Lets the page turn on the activity's back navigation; toPortrait reuses it.
         */
        @JavascriptInterface
        fun enabledBack() {
            activity?.enabledGoBack = true
        }

        /**
         * Turns off the activity's back navigation; toLandscape reuses it.
         */
        @JavascriptInterface
        fun disabledBack() {
            activity?.enabledGoBack = false
        }

        @JavascriptInterface
        fun alert(content: String?) {
            // Shows a plain dialog whose only button closes it. A null content gives a dialog with
            // no message.
            AlertDialog.Builder(activity)
                .setMessage(content)
                .setPositiveButton(activity!!.getString(R.string.ok), null)
                .create()
                .show()
        }

        /**
         * Returns without doing anything when both text and image are null or empty, so a title
         * alone never opens a share sheet.
         */
        @JavascriptInterface
        fun share(text: String?, imageBase64: String?, title: String?) {
            // 调用原生分享
            if ((text == null || text.isEmpty()) && (imageBase64 == null || imageBase64.isEmpty())) return
            // The share is deferred to a JSInterfaceTask on the UI thread. It gets title, this
            // manager, image and text in that order, which is not the parameter order of
            // shareContent.
            ThreadUtils.runOnUiThread(JSInterfaceTask(title, this@JSInterfaceManager, imageBase64, text))
        }

        /**
         * Builds one ACTION_SEND intent in two guarded stages: first the payload (text-only or
         * image), then the text and title extras and the chooser. A failure in either stage is
         * logged and no chooser is shown.
         */
        fun shareContent(title: String?, imageBase64: String?, text: String?) {
            // imageBase64: 图片（base64），可为空
            // text: 可选文案，可为空
            // title: 分享标题，可为空

            val shareIntent = Intent()
            try {
                // With no image the type is text/plain. If the Base64 fails to decode, the elvis
                // return above falls back: with text, shareContent is called once more with a null
                // image so the text-only branch runs; without text, nothing is shared.
                shareIntent.action = Intent.ACTION_SEND

                // 内容：无图则纯文本，有图则带图片
                if (imageBase64.isNullOrEmpty()) {
                    // 无图：纯文本分享
                    shareIntent.type = "text/plain"
                } else {
                    // 有图：以图片为主
                    val bitmap = Utils.base64ToBitmap(imageBase64)
                        ?: return if (text.isNullOrEmpty()) Unit else shareContent(title, null, text)
                    // The image goes into the app's cache dir, so the provider's configured paths
                    // must cover cacheDir or getUriForFile will throw.
                    val shareDir = activity.cacheDir
                    // A millisecond timestamp gives each share its own file name. Nothing in this
                    // method deletes these files afterwards.
                    val file = File(shareDir, "share_${System.currentTimeMillis()}.jpg")
                    // use closes the stream even when compress throws. Quality 100 keeps the JPEG
                    // at the highest compression quality.
                    FileOutputStream(file).use { output ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                    }

                    // The authority is packageName plus ".fileprovider" and has to match the
                    // provider declared for the app. A mismatch throws IllegalArgumentException,
                    // which the catch below turns into a logged, abandoned share.
                    val uri = FileProvider.getUriForFile(
                        activity,
                        activity.packageName + ".fileprovider",
                        file
                    )
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }catch (e:Exception){
                // A payload failure ends the share here, before any extras are added or a chooser
                // is shown.
                LogUtils.e("JSInterface", "Share failed", e)
                return
            }

            try {

                // 附加文案
                if (!text.isNullOrEmpty()) {
                    // The text is attached in both branches, so an image share also carries the
                    // caption.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text)
                }

                if (!title.isNullOrEmpty()) {
                    // The title goes both into EXTRA_TITLE and into the chooser heading below,
                    // where a null title becomes an empty string.
                    shareIntent.putExtra(Intent.EXTRA_TITLE, title)
                }

                // 创建分享选择器（标题也传入前端 title）
                val chooser = Intent.createChooser(shareIntent, title ?: "")
                activity.startActivity(chooser)

            } catch (e: Exception) {
                // Failures to start the chooser are only logged; the page gets no callback either
                // way.
                LogUtils.e("JSInterface", "Share failed", e)
            }

        }

        /**
         * The one-argument variant skips empty URLs and opens the game page with orientation fixed
         * to auto. Unlike the three-argument path, it does not set the return flag, formCode or
         * the button text.
         */
        @JavascriptInterface
        fun toGameWebview(url: String) {
            if (url.isEmpty()) return
            ThreadUtils.runOnUiThread(
                Runnable { launchGameWebview(this@JSInterfaceManager, url) })
        }

        @JavascriptInterface
        fun toGameWebview(url: String, orientation: String) {
            // Forwards with an empty platformCode, so the two-argument call follows the same path
            // as the three-argument one.
            toGameWebview(url, orientation, "")
        }

        @JavascriptInterface
        fun toGameWebview(url: String, orientation: String, platformCode: String) {
            if (url.isEmpty()) return
            // Launching is deferred to a JSInterfaceTask on the UI thread, given this manager,
            // platformCode, url and orientation.
            ThreadUtils.runOnUiThread(JSInterfaceTask(this@JSInterfaceManager, platformCode, url, orientation))
        }

        /**
         * Marks the activity as returning from the game page and stores the label for the game
         * page's back button. It records platformCode in formCode, then starts
         * X5GameWebViewActivity with the url, orientation and platformCode extras.
         */
        fun openGameWebviewWithPlatform(
            jsInterfaceManager: JSInterfaceManager,
            platformCode: String?,
            url: String,
            orientation: String,
        ) {
            activity?.let {
                // 设置返回标志
                it.isReturningFromGameWebview = true

                // 保存游戏页面返回按钮的文字
                val isInLobby = jsInterfaceManager.webViewManager.getCurrentUrl().contains("home/allOnlineGames")
                // The label depends on the WebView URL at launch time: a URL containing
                // home/allOnlineGames stores "Lobby", and any other URL stores "Home".
                val buttonText = if (isInLobby) "Lobby" else "Home"
                MMKV.defaultMMKV().putString("game_button_text", buttonText)

                // 启动游戏页面
                it.isReturningFromGameWebview = true
                val intent = Intent(it, X5GameWebViewActivity::class.java)
                // formCode is set on the activity before the game activity starts, so it already
                // holds the value when the user comes back.
                it.formCode = platformCode
                intent.putExtra("url", url)
                intent.putExtra("orientation", orientation)
                intent.putExtra("platformCode", platformCode)
                it.startActivity(intent)
            }
        }

        /**
         * Used only by the one-argument toGameWebview. It passes just url and a fixed "auto"
         * orientation, with no platformCode extra.
         */
        private fun launchGameWebview(jsInterfaceManager: JSInterfaceManager, url: String) {
            // 兼容重载：不带当前 orientation 的调用，默认 auto
            val intent = Intent(jsInterfaceManager.activity, X5GameWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("orientation", "auto")
            jsInterfaceManager.activity.startActivity(intent)
        }

        @JavascriptInterface
        fun toLandscape() {
            // Only blocks back navigation; nothing here changes the screen orientation.
            disabledBack()
        }

        @JavascriptInterface
        fun toPortrait() {
            // Only re-enables back navigation; the orientation itself is left unchanged.
            enabledBack()
        }

        @JavascriptInterface
        fun getClipboardText(): String {
            // Returns the text that ClipboardUtils gives for the current clip, converted to a
            // String.
            return ClipboardUtils.getText().toString()
        }

        @JavascriptInterface
        fun writeClipboard(text: String) {
            var clipboard: ClipboardManager? = null
            clipboard =
                activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("text", text)
            // Replaces the primary clip with a plain-text entry labelled "text".
            clipboard!!.setPrimaryClip(clip)
        }

        @JavascriptInterface
        fun getOsVersionRelease(): String? {
            // The user-visible Android release string, for example "13".
            return android.os.Build.VERSION.RELEASE
        }

        @JavascriptInterface
        fun getAppinfo(): String {
            // Builds a flat JSON object of app metadata from AppUtils. Each field falls back to
            // false, 0 or "" when the info is null, and any exception returns "{}" so the page
            // always receives parseable JSON.
            try {
                val appinfo = AppUtils.getAppInfo()
                val json: MutableMap<String?, Any?> = mutableMapOf<String?, Any?>()

                json["isSystem"] = if (appinfo != null) appinfo.isSystem else false
                json["minSdkVersion"] = if (appinfo != null) appinfo.getMinSdkVersion() else 0
                json["name"] = appinfo?.name ?: ""
                json["packageName"] = appinfo?.packageName ?: ""
                json["packagePath"] = appinfo?.getPackagePath() ?: ""
                json["targetSdkVersion"] = if (appinfo != null) appinfo.getTargetSdkVersion() else 0
                json["versionCode"] = if (appinfo != null) appinfo.versionCode else 0
                json["versionName"] = appinfo?.versionName ?: ""

                return GsonUtils.toJson(json)
            } catch (e: Exception) {
                return "{}"
            }
        }

        @JavascriptInterface
        fun startGoogleLogin(clientid: String): Boolean {
            // init runs on every call with the given client id, and the isInitialized check below
            // decides whether the picker can open.
            traditionalGoogleSignInManager.init(activity, clientid)
            // true only means the account picker was launched. The actual outcome reaches the page
            // later through onLoginByAndroid, with the ID token on success or an empty string on
            // error or cancel.
            try {
                if (!traditionalGoogleSignInManager.isInitialized()) {
                    return false
                }

                var token: String = ""
                traditionalGoogleSignInManager.signInWithAccountPicker(
                    activity, clientid,
                    object : TraditionalGoogleSignInManager.SignInCallback {
                        override fun onSignInSuccess(account: GoogleSignInAccount) {
                            // Save account info
                            googleAccountManager.saveAccount(account)

                             token = account.idToken ?: ""
                            // The token is placed between single quotes inside the JavaScript
                            // string. A missing ID token yields '' and looks the same to the page
                            // as a failure.
                            val js = "javascript:window.androidBridge.onLoginByAndroid('" + token + "')"
                            webViewManager.loadJavaScript(js)
                        }

                        override fun onSignInError(error: String) {
                            LogUtils.e(" googlelogin onSignInError" + error)
                            val js = "javascript:window.androidBridge.onLoginByAndroid('')"
                            webViewManager.loadJavaScript(js)
                        }

                        override fun onSignInCancelled() {
                            LogUtils.e(" googlelogin onSignInCancelled")
                            val js = "javascript:window.androidBridge.onLoginByAndroid('')"
                            webViewManager.loadJavaScript(js)
                        }
                    })

                return true
            } catch (e: Exception) {
                // Any exception while starting sign-in returns false to the page, so it can treat
                // this like an uninitialized manager.
                LogUtils.e("JSInterface", "\u542f\u52a8\u4f20\u7edfGoogle\u767b\u5f55\u5931\u8d25: " + e.message)
                return false
            }
        }

        @JavascriptInterface
        fun startLineLogin(id: String) {
            // An empty channel id is reported to the page as a failure at once, and no LINE client
            // is created.
            if (StringUtils.isEmpty(id)) {
                lineLoginCallback(false, "")
                return
            }
            channelId = id
            // Each call replaces lineApiClient with a client for this channel. handleLoginResult
            // later verifies the token with that client, so this must run before the result
            // arrives.
            lineApiClient = LineApiClientBuilder(
                this@JSInterfaceManager.activity,
                channelId
            ).build()
            // Requests the OPENID_CONNECT and PROFILE scopes. Without PROFILE, the profile fields
            // copied in handleLoginResult would be empty.
            val loginIntent: Intent = LineLoginApi.getLoginIntent(
                this@JSInterfaceManager.activity,
                channelId,
                LineAuthenticationParams.Builder()
                    .scopes(loginScopes)
                    .build()
            )
            // The result comes back through the callback registered on loginLauncher, an
            // EventDbTask built with this manager and this interface.
            loginLauncher?.launch(loginIntent)
        }

        //line
        private val loginLauncher: ActivityResultLauncher<Intent> =
            activity.registerForActivityResult<Intent, ActivityResult>(
                ActivityResultContracts.StartActivityForResult(),
                EventDbTask(0, this@JSInterfaceManager, this))

        /**
         * A non-success response code is reported as failure right away. On success, the token is
         * verified on the IO dispatcher and the result is sent to the page on the main thread.
         * lifecycleScope cancels the work if the activity is destroyed first.
         */
        fun handleLoginResult(result: ActivityResult) {
                    val loginResult =
                        LineLoginApi.getLoginResultFromIntent(result.data)
                    if (loginResult.responseCode == LineApiResponseCode.SUCCESS) {
                        // 使用lifecycleScope进行协程管理，自动生命周期管理
                        this@JSInterfaceManager.activity.lifecycleScope.launch(Dispatchers.IO) {
                            try {
                                lineApiClient?.let {
                                    // verifyToken is a blocking network call, which is why this
                                    // block runs on Dispatchers.IO.
                                    val accountResponse: LineApiResponse<LineCredential> = it.verifyToken()
                                    // 切换到主线程处理UI相关操作
                                    withContext(Dispatchers.Main) {
                                        if (accountResponse.isSuccess) {
                                            // Combines the login result (ID token, nonce, profile
                                            // fields, each "" when missing) with the access token
                                            // from the verify response into one JSON object
                                            // string.
                                            val json = GsonUtils.toJson(
                                                mapOf<String, Any>(
                                                    "idToken" to (loginResult.lineIdToken ?: ""),
                                                    "nonce" to (loginResult.nonce ?: ""),
                                                    "userId" to (loginResult.lineProfile?.userId
                                                        ?: ""),
                                                    "displayName" to (loginResult.lineProfile?.displayName
                                                        ?: ""),
                                                    "pictureUrl" to (loginResult.lineProfile?.pictureUrl
                                                        ?: ""),
                                                    "statusMessage" to (loginResult.lineProfile?.statusMessage
                                                        ?: ""),
                                                    "accessToken" to accountResponse.responseData.accessToken.tokenString
                                                )
                                            )
                                            lineLoginCallback(true, json)
                                        } else {
                                            lineLoginCallback(false, "")
                                        }
                                    }
                                }
                                // Covers the case where the let block above was skipped because no
                                // client existed, so the page still gets a failure callback.
                                if (lineApiClient == null) {
                                    withContext(Dispatchers.Main) {
                                        lineLoginCallback(false, "")
                                    }
                                }
                            } catch (e: Exception) {
                                // 切换到主线程处理错误
                                withContext(Dispatchers.Main) {
                                    // Any exception from verification or JSON building becomes a
                                    // failure callback, sent on the main thread.
                                    lineLoginCallback(false, "")
                                }
                            }
                        }
                    } else {
                        lineLoginCallback(false, "")
                    }
                }

        fun lineLoginCallback(success: Boolean, data: String) {
            // data is inserted without quotes, so a JSON object reaches the page as an object
            // literal, for example callLineData(true, {"idToken":"..."}). data must therefore be a
            // valid JavaScript expression.
            activity.loadjsCall(
                String.format(
                    "javascript:window.androidBridge.callLineData(%s, %s)",
                    success,
                    data
                )
            )
        }

        /**
         * Public and mutable. It is replaced on every startLineLogin and read by
         * handleLoginResult.
         */
        var lineApiClient: LineApiClient? = null

        /**
         * Set by startLineLogin and used to build both the client and the login intent.
         */
        private var channelId: String = ""
        private val loginScopes: List<Scope> =
            Arrays.asList(Scope.OPENID_CONNECT, Scope.PROFILE)

        @JavascriptInterface
        fun getSchemeInfo(): String {
            // Reads SCHEME_INFO without clearing it, unlike getSchemeInfoAll, so repeated calls
            // return the same value.
            return MMKVUtils.getString("SCHEME_INFO", "")
        }

        @JavascriptInterface
        fun isAppInstalled(packageName: String): Boolean {
            // An empty package name returns false without asking AppUtils.
            if (packageName.isNotEmpty()) {
                return AppUtils.isAppInstalled(packageName)
            } else {
                return false
            }
        }

        @JavascriptInterface
        fun checkIcUpdate(info: String, style: String) {
            // Picks the update dialog background from style; any style not listed leaves the
            // previous setting unchanged. Then it parses info and decides whether to show the
            // dialog.
            if (this@JSInterfaceManager.activity != null) {
                when (style) {
                    "white" -> activity.setUiIcStyle(UpdateDialogBackgroundStyle.LIGHT_WHITE)
                    "default" -> activity.setUiIcStyle(UpdateDialogBackgroundStyle.DARK_BLUE)
                    "theme_1" -> activity.setUiIcStyle(UpdateDialogBackgroundStyle.DARK_BLUE)
                    "theme_2" -> activity.setUiIcStyle(UpdateDialogBackgroundStyle.DARK_BLUE)
                    "theme_3" -> activity.setUiIcStyle(UpdateDialogBackgroundStyle.DARK_BLUE)
                    "theme_4" -> activity.setUiIcStyle(UpdateDialogBackgroundStyle.BLACK)
                    "theme_6" -> activity.setUiIcStyle(UpdateDialogBackgroundStyle.DARK_BLUE)
                    "theme_8" -> activity.setUiIcStyle(UpdateDialogBackgroundStyle.BLACK)
                }
                try {
                    // optString, optInt and optBoolean default to "", 0 and false, so missing
                    // fields do not throw. Only malformed JSON reaches the catch.
                    val jsonObject = JSONObject(info)
                    val downloadUrl = jsonObject.optString("downloadUrl")
                    val versionCode = jsonObject.optInt("versionCode")
                    val forceUpdate = jsonObject.optBoolean("forceUpdate")
                    val updateInfo = UpdateInfo(downloadUrl, versionCode, forceUpdate,)

                    // The installed versionCode is compared by UpdateManager.checkUpdate with the
                    // one from the page. The dialog is posted only when that check returns true.
                    val currentVersionCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                    val updateManager = UpdateManager(activity)
                    if (updateManager.checkUpdate(updateInfo, currentVersionCode)) {
                        // The last argument 0 marks this as the first dialog variant; checkUpdate
                        // passes 1 for the other.
                        activity.runOnUiThread(JSUpdateTask(this@JSInterfaceManager, updateInfo, 0))
                    }
                } catch (e: Exception) {
                    // Failures are sent to Crashlytics under the tag checkUpdateic, and the page
                    // gets no result.
                    CrashlyticsUtils.recordException(e,"checkUpdateic")

                    e.printStackTrace()
                }
            }
        }

        @JavascriptInterface
        fun checkUpdate(info: String, style: String) {
            if (this@JSInterfaceManager.activity != null) {
                // Only "red" and "blue" change the dialog style, but any style string is still
                // saved under KC_STYLE below.
                when (style) {
                    "red" -> activity.setUiStyle(DialogStyle.RED)
                    "blue" -> activity.setUiStyle(DialogStyle.BLUE)
                }

                MMKVUtils.putString("KC_STYLE", style, null)
                try {
                    val jsonObject = JSONObject(info)
                    val downloadUrl = jsonObject.optString("downloadUrl")
                    val versionCode = jsonObject.optInt("versionCode")
                    val forceUpdate = jsonObject.optBoolean("forceUpdate")
                    // Parsed the same way as in checkIcUpdate, with the same defaults for missing
                    // fields.
                    val updateInfo = UpdateInfo(downloadUrl, versionCode, forceUpdate,)

                    val currentVersionCode = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                    val updateManager = UpdateManager(activity)
                    if (updateManager.checkUpdate(updateInfo, currentVersionCode)) {
                        // The last argument 1 selects the second dialog variant; failures are
                        // tagged checkUpdatekc.
                        activity.runOnUiThread(JSUpdateTask(this@JSInterfaceManager, updateInfo, 1))
                    }
                } catch (e: Exception) {
                    CrashlyticsUtils.recordException(e,"checkUpdatekc")

                    e.printStackTrace()
                }
            }
        }

        /**
         * Does nothing when the activity has not set showUpdateDialog.
         */
        fun showIcUpdateDialog(info: UpdateInfo) { activity.showUpdateDialog?.invoke(info) }

        /**
         * Does nothing when the activity has not set showKCUpdateDialog.
         */
        fun showKcUpdateDialog(info: UpdateInfo) { activity.showKCUpdateDialog?.invoke(info) }

        /**
         * Called from native code, not the page, to flip the flag that getAppInitState reports.
         */
        fun callAppInitState() {
            appInitState = true
        }

        /**
         * Lets native code poll whether the page has called webLoadComplete.
         */
        fun getWebLoadComplete(): Boolean {
            return webContentLoadState
        }

        /**
         * Set only by the page's webLoadComplete call and never reset here.
         */
        private var webContentLoadState: Boolean = false

        @JavascriptInterface
        fun webLoadComplete() {
            webContentLoadState = true
        }

        @JavascriptInterface
        fun getAppInitState(): Boolean {
            return appInitState
        }

        @JavascriptInterface
        fun clearInfo(key: String) {
            // Stores an empty string rather than removing the key, so later reads of that key
            // return "".
            MMKVUtils.putString(key, "")
        }

        @JavascriptInterface
        fun getSchemeInfoAll(): String {
            // Read-and-clear under a lock on this interface, so two concurrent calls cannot both
            // receive the same value. For example, stored "abc": the first call returns "abc" and
            // clears it, and the next returns "".
            synchronized(this) {
                val data = MMKVUtils.getString("SCHEME_INFO_WEB", "")
                if (!StringUtils.isEmpty(data)) {
                    MMKVUtils.putString("SCHEME_INFO_WEB", "")
                }
                return data
            }
        }

        @JavascriptInterface
        fun saveClientData(key: String, clientData: String) {
            // Writes straight to the default MMKV instance, so any key the page picks can
            // overwrite values other code stores there.
            MMKV.defaultMMKV().putString(key, clientData)
        }

        @JavascriptInterface
        fun getClientData(key: String): String {
            // A missing key, or a null read, comes back as "".
            return MMKV.defaultMMKV().getString(key, "") ?: ""
        }

        @JavascriptInterface
        fun setCustomerUserId(userId: String?) {
            // Skipped while AppsFlyer is stopped or the id is blank. Otherwise the id is trimmed,
            // so " 42 " becomes "42".
            if (!AppsFlyerLib.getInstance().isStopped && !userId.isNullOrBlank()) {
                AppsFlyerLib.getInstance().setCustomerUserId(userId.trim())
            }
        }

        @JavascriptInterface
        fun getAppQuickLoginJson(): String {
            // Returns the quickLoginJson string resource exactly as bundled.
            return activity.getString(R.string.quickLoginJson)
        }

        @JavascriptInterface
        fun getStringXmlConfig(key: String): String {
            // Looks up a string resource by name at runtime; getIdentifier returns 0 when no such
            // name exists.
            var resId = activity.resources.getIdentifier(
                key,
                "string", activity.packageName
            )

            if (resId != 0) {
                // For example, key "ok" returns the same text the alert dialog's button uses, and
                // an unknown key returns "".
                return activity.getString(resId)
            } else {
                return ""
            }
        }

        @JavascriptInterface
        fun getVasdollyJson(context: Context): JSONObject? {
            // The channel is read only while ChannelInfo.channel is null. Any non-null result,
            // including "", is cached below, so later calls skip reading the APK.
            if (ChannelInfo.channel == null) {
                var sourceApkPath: String? = null
                try {
                    sourceApkPath = context.applicationInfo?.sourceDir
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
                val sourceApk = File(sourceApkPath)
                println("try to read channel info from apk : " + sourceApk.absolutePath)
                // A missing or non-file APK gives "" and skips the zip-comment fallback. Otherwise
                // the signing-block ID-value map is read, and an IOException or a missing
                // signature block leaves it null.
                var channel: String? = if (!sourceApk.exists() || !sourceApk.isFile) "" else {
                    val buffer = if (!sourceApk.exists() || !sourceApk.isFile) null else {
                        val valueMap = if (!sourceApk.exists() || !sourceApk.isFile) null else {
                            val blockResult = try {
                                val signResult = ApkChannelUtils.findSignatureBlock(sourceApk)
                                ApkChannelUtils.readIdValueMap(signResult)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                null
                            } catch (e: SignatureNotFoundException) {
                                println("APK : " + sourceApk.absolutePath + " not have apk signature block")
                                null
                            }
                            blockResult
                        }
                        println("getByteBufferValueById , destApk " + sourceApk.absolutePath + " IdValueMap = " + valueMap)
                        // The entry is looked up by this fixed ID. No entry makes buffer null, and
                        // so channel null.
                        valueMap?.get(-2012129793)
                    }
                    println("getByteValueById , id = -2012129793 , value = $buffer")
                    // Copies only the bytes between the buffer's position and limit, offset into
                    // its backing array, so shared buffers are not over-read.
                    val bytes = if (buffer != null) Arrays.copyOfRange(
                        buffer.array(),
                        buffer.arrayOffset() + buffer.position(),
                        buffer.arrayOffset() + buffer.limit()
                    ) else null
                    try {
                        // Empty bytes give null, which triggers the zip-comment fallback below.
                        // trim with it <= ' ' strips spaces and control characters from both ends.
                        if (bytes != null && bytes.size > 0) String(bytes, charset("UTF-8")).trim { it <= ' ' } else null
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        ""
                    }
                }
                // Reached when the signing block had no usable entry. The channel is then read
                // from the APK's zip comment, and any exception there yields "".
                if (channel == null) {
                    var applicationInfo: String? = null
                    try {
                        applicationInfo = context.applicationInfo?.sourceDir
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                    val sourceApk2 = File(applicationInfo)
                    channel = try {
                        ApkChannelUtils.readZipComment(sourceApk2)
                    } catch (e: Exception) {
                        println("APK : " + sourceApk2.absolutePath + " not have channel info from Zip Comment")
                        ""
                    }
                }
                // Cached for the life of the process. A null here, from a null zip comment, lets
                // the next call try again.
                ChannelInfo.channel = channel
            }

            val channelInfo = ChannelInfo.channel ?: return null
            try {
                // Only values that start with "{" and parse as JSON are returned. For example, a
                // channel of {"a":1} gives that object, while a channel of "google" or bad JSON
                // gives null.
                if (channelInfo.trim().startsWith("{")) {
                    val json = JSONObject(channelInfo)
                    if (json != null) {
                            return json

                    }
                }
            } catch (e: Exception) {
            }
            return null
        }

        @JavascriptInterface
        fun getAppsFlyerUID(): String {
            // Returns "" while AppsFlyer is stopped or when it has no UID to give.
            if (AppsFlyerLib.getInstance().isStopped) {
                return ""
            }
            val appsFlyerUID = AppsFlyerLib.getInstance()
                .getAppsFlyerUID(this@JSInterfaceManager.activity.applicationContext)
            return appsFlyerUID ?: ""
        }

        /**
         * @return 设备唯一标识
         */
        @SuppressLint("HardwareIds")
        @JavascriptInterface
        fun getDeviceId(): String {
            // Uses ANDROID_ID first. An empty value or any exception switches to the persisted
            // fallback ID, and exceptions are also reported to Crashlytics.
            var deviceId: String? = ""
            try {
                deviceId = Settings.Secure.getString(
                    this@JSInterfaceManager.activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID
                )

                // 如果获取到的设备ID为空，则使用备用方案
                if (deviceId.isNullOrEmpty()) {
                    deviceId = generateFallbackDeviceId()
                }
            } catch (e: Exception) {
                CrashlyticsUtils.recordException(e, "getDeviceId")
                // 发生异常时使用备用方案
                deviceId = generateFallbackDeviceId()
            }

            return deviceId ?: ""
        }

        /**
         * 生成备用设备ID
         * 当无法获取ANDROID_ID时使用
         */
        private fun generateFallbackDeviceId(): String {
            // Reuses the ID stored under fallback_device_id so the value stays the same across
            // calls. If generation returns "", that empty value is stored, and the next call
            // generates again.
            try {
                // 生成设备信息哈希作为备用设备ID
                // 优先使用已保存的备用设备ID，如果没有则生成新的
                val mmkv = MMKV.defaultMMKV()
                var fallbackId = mmkv.getString("fallback_device_id", "")

                if (fallbackId.isNullOrEmpty()) {
                    fallbackId = generateUniqueDeviceId()
                    // 保存备用设备ID以确保一致性
                    mmkv.putString("fallback_device_id", fallbackId)
                } else {
                    LogUtils.d("JSInterfaceManager", "\u4f7f\u7528\u5df2\u4fdd\u5b58\u7684\u5907\u7528\u8bbe\u5907ID")
                }

                return fallbackId ?: ""

            } catch (e: Exception) {
                LogUtils.e("JSInterfaceManager", "\u751f\u6210\u5907\u7528\u8bbe\u5907ID\u5931\u8d25", e)
                // 最后的备用方案
                return ""
            }
        }

        /**
         * 生成唯一的设备ID
         */
        private fun generateUniqueDeviceId(): String {
            // Joins model, manufacturer, brand, release, SDK level and first install time with
            // underscores and hashes the result with MD5. A reinstall changes firstInstallTime and
            // so changes the ID.
            try {
                // 收集稳定的设备信息
                val model = Build.MODEL // 设备型号
                val manufacturer = Build.MANUFACTURER // 制造商
                val brand = Build.BRAND // 品牌
                val osVersion = Build.VERSION.RELEASE // 操作系统版本
                val sdkInt = Build.VERSION.SDK_INT // SDK版本号
                val packageInfo = this@JSInterfaceManager.activity.packageManager
                    .getPackageInfo(this@JSInterfaceManager.activity.packageName, 0)
                val firstInstallTime = packageInfo.firstInstallTime // 应用首次安装时间戳

                // 组合设备信息
                val deviceInfo = "${model}_${manufacturer}_${brand}_${osVersion}_${sdkInt}_${firstInstallTime}"

                // 生成MD5哈希作为设备ID
                val digest = MessageDigest.getInstance("MD5")
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32
                // characters. Negative bytes are formatted unsigned, so byte -1 becomes "ff".
                val hash = digest.digest(deviceInfo.toByteArray())

                // 转换为十六进制字符串
                return hash.joinToString("") { "%02x".format(it) }

            } catch (e: Exception) {
                LogUtils.e("JSInterfaceManager", "\u751f\u6210\u8bbe\u5907\u4fe1\u606f\u54c8\u5e0c\u5931\u8d25", e)
                return ""
            }
        }

        @JavascriptInterface
        fun preInviteCode(): String {
            // 获取InviteCode
            var getSuccess = MMKV.defaultMMKV().decodeBool("getInviteCodeSuccess", false)
            // Until the flag is set, each call asks OpenInstall for the install parameters and
            // returns "0" at once. The code itself is read later through getInviteCode.
            if (!getSuccess) {
                // InviteCodeCallback sets getInviteCodeSuccess once a channel code arrives
                OpenInstall.getInstance().getInstallParam(InviteCodeCallback())
                return "0"
            } else {
                // An empty string tells the page the invite code was already fetched.
                return ""
            }
        }

        @JavascriptInterface
        fun getInviteCode(): String {
            // Returns "" until something has stored inviteCode.
            val code = MMKV.defaultMMKV().getString("inviteCode", "")
            return code ?: ""
        }

        @JavascriptInterface
        fun openGooglePlay(packageName: String) {
            // An empty package name opens nothing.
            if (packageName.isEmpty()) {
                return
            }
            try {
                // 优先使用Google Play应用打开
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    "market://details?id=${packageName}".toUri()
                )
                // Pinning the intent to the Play Store package makes startActivity throw when that
                // app is missing. The catch then opens the web listing instead.
                intent.setPackage("com.android.vending")
                activity.startActivity(intent)
            } catch (e: Exception) {
                // 备用方案
                val generalIntent = Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/apps/details?id=$packageName".toUri()
                )
                activity.startActivity(generalIntent)

            }
        }
    }

}
