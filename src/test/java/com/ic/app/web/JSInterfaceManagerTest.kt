/*
 * Calls the lobby page's AndroidJS bridge directly on a Robolectric MainActivity and checks each
 * effect through shadows: started intents, the last script evaluated in the web view, dialogs,
 * MMKV values, logs and the Compose semantics tree. launch must run first in every test, since it
 * fills the activity, web view and bridge fields once the web view has requested a URL.
 * OpenInstall's channel code and ChannelInfo.channel are static, so tearDown clears them.
 */
package com.ic.app.web

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import channel.ChannelInfo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.ic.app.BuildConfig
import com.ic.app.MainActivity
import com.ic.app.TestServer
import com.ic.app.X5GameWebViewActivity
import com.ic.app.idleUntil
import com.ic.app.launcherIntent
import com.ic.n999_036.utils.MMKVUtils
import com.linecorp.linesdk.auth.LineLoginApi
import com.tencent.mmkv.MMKV
import io.openinstall.api.OpenInstall
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor

/** The lobby page's AndroidJS bridge, called on MainActivity's web view. */
@RunWith(RobolectricTestRunner::class)
class JSInterfaceManagerTest {
    /**
     * Filled by launch; reading them before it throws.
     */
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView
    private lateinit var js: JSInterfaceManager.JSInterface

    @Before fun setUp() {
        TestServer.start()
        ShadowChoreographer.setPaused(true)
    }

    @After fun tearDown() {
        OpenInstall.CHANNEL_CODE = ""
        ChannelInfo.channel = null
    }

    private fun launch(data: String? = null) {
        // A null data argument leaves the intent without a URI, as a plain launcher start has.
        activity = Robolectric.buildActivity(MainActivity::class.java, launcherIntent().setData(data?.let(Uri::parse))).setup().get()
        webView = activity.agentWeb!!.webCreator.webView
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        js = shadowOf(webView).getJavascriptInterface("AndroidJS") as JSInterfaceManager.JSInterface
    }

    /**
     * Three 100 ms steps of main-looper time, 300 ms in all.
     */
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS) }

    /**
     * The shadow keeps only the newest script the web view was asked to evaluate, which is how the
     * bridge's answers to the page are read.
     */
    private fun lastJs() = shadowOf(webView).lastEvaluatedJavascript

    /**
     * versionCode is the installed VERSION_CODE plus above, so 0 offers the same version and 1 the
     * next. With VERSION_CODE 10, versionJson(1) offers 11.
     */
    private fun versionJson(above: Int) =
        """{"downloadUrl":"https://localhost/app.apk","versionCode":${BuildConfig.VERSION_CODE + above},"forceUpdate":false}"""

    /** Texts and content descriptions on MainActivity's Compose screen (the update dialogs are drawn there). */
    private fun screen(): List<String> {
        // Relies on the Compose host being the first child of the first child of the content view.
        // walk then gathers Text and ContentDescription values depth first from the unmerged tree.
        val root = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest
        fun walk(n: SemanticsNode): List<String> = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + n.children.flatMap(::walk)
        return walk(root.semanticsOwner.unmergedRootSemanticsNode)
    }

    @Test fun lobbyPageCallsEveryGroupOfTheBridge() {
        launch()
        js.enabledBack(); assertTrue(activity.enabledGoBack)
        js.toLandscape(); assertFalse(activity.enabledGoBack)

        js.alert("hello")
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing); assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).text)
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        js.share("look", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "Share"); idle()
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action); assertEquals("image/*", send.type)
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("com.ic.app.fileprovider", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
        // nextStartedActivity removes what it returns, so null here means the empty share started
        // nothing new.
        js.share("", "", "Share"); idle(); assertNull(shadowOf(activity).nextStartedActivity)

        js.toGameWebview("https://localhost/game", "landscape", "PG"); idle()
        val game = shadowOf(activity).nextStartedActivity
        assertEquals(X5GameWebViewActivity::class.java.name, game.component!!.className)
        assertEquals(listOf("https://localhost/game", "landscape", "PG"), listOf("url", "orientation", "platformCode").map(game::getStringExtra))
        // Opening a game also stores the Home label in MMKV under game_button_text.
        assertEquals("Home", MMKV.defaultMMKV().getString("game_button_text", ""))

        js.writeClipboard("copied"); assertEquals("copied", js.getClipboardText())
        assertEquals(listOf("com.ic.app", BuildConfig.VERSION_NAME), JSONObject(js.getAppinfo()).run { listOf(getString("packageName"), getString("versionName")) })

        js.startLineLogin("1234")
        assertEquals("1234", shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID))

        js.checkUpdate(versionJson(1), "blue"); idle()
        // The style argument is saved under KC_STYLE. A version one above the installed one draws
        // the update dialog on the Compose screen.
        assertEquals("blue", MMKVUtils.getString("KC_STYLE", "")); assertTrue("Update Top" in screen())

        shadowOf(webView).webViewClient.onPageFinished(webView, "https://localhost/"); idle()
        // getAppInitState is read only after the page-finished callback, which the shadow never
        // fires on its own.
        assertTrue(js.getAppInitState())
        js.saveClientData("k", "v"); assertEquals("v", js.getClientData("k"))
        // An unknown resource name gives an empty string rather than an error.
        assertEquals("IC", js.getStringXmlConfig("app_name")); assertEquals("", js.getStringXmlConfig("no_such_name"))

        OpenInstall.CHANNEL_CODE = "INV7"
        // preInviteCode answers "0" at once; the channel code set above is read back through
        // getInviteCode after idling.
        assertEquals("0", js.preInviteCode()); idle()
        assertEquals("INV7", js.getInviteCode()); assertEquals("", js.getAppsFlyerUID())
    }

    @Test fun updateDialogOpensOnlyAboveCurrentVersionAndBadJsonIsRecorded() {
        launch()
        // Neither the same version nor malformed JSON opens the dialog. The parse failure is
        // logged under the FirebaseCrashlytics tag, once with the message checkUpdateic and once
        // with the JSONException.
        js.checkIcUpdate(versionJson(0), "white"); idle()
        js.checkIcUpdate("{versionCode:", "white"); idle()
        assertFalse("Update Background" in screen())
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").let { logs ->
            logs.any { it.msg == "checkUpdateic" } && logs.any { it.throwable is JSONException } })
        js.checkIcUpdate(versionJson(1), "white"); idle()
        assertTrue("Update Background" in screen())
    }

    @Test fun schemeInfoAllIsReadOnceAndDeviceIdFallbackStaysStable() {
        launch("icapp://open?code=9")
        assertEquals("icapp://open?code=9", js.getSchemeInfoAll())
        // getSchemeInfoAll hands out the deep link once and then an empty string, while
        // getSchemeInfo keeps returning it.
        assertEquals("", js.getSchemeInfoAll())
        assertEquals("icapp://open?code=9", js.getSchemeInfo())

        // With no ANDROID_ID, a fallback id is made, stored under fallback_device_id and returned
        // unchanged on the next call. Once a real ANDROID_ID is set, it is returned instead.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, null)
        val fallback = js.getDeviceId()
        assertTrue(fallback.isNotEmpty()); assertEquals(fallback, MMKV.defaultMMKV().getString("fallback_device_id", ""))
        assertEquals(fallback, js.getDeviceId())
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", js.getDeviceId())
    }

    @Test fun lineAndGoogleLoginResultsReachThePage() {
        launch()
        js.startLineLogin("")
        // An empty channel id reports failure to the page at once and starts no login activity.
        assertEquals("javascript:window.androidBridge.callLineData(false, )", lastJs())
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        js.startLineLogin("chan")
        val login = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, Intent(login).putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "at1")
            .putExtra(LineLoginApi.EXTRA_ID_TOKEN, "idt").putExtra(LineLoginApi.EXTRA_USER_ID, "U1").putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Ann"))
        // The success script arrives only after the result is handled, so the test idles until a
        // script with true appears before parsing its JSON argument.
        idleUntil { lastJs()!!.contains("(true, ") }
        val line = JSONObject(lastJs()!!.substringAfter("callLineData(true, ").removeSuffix(")"))
        assertEquals(listOf("at1", "idt", "U1", "Ann"), listOf("accessToken", "idToken", "userId", "displayName").map(line::getString))
        js.startLineLogin("chan")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
        assertEquals("javascript:window.androidBridge.callLineData(false, )", lastJs())

        fun google(result: Intent): String? {
            // Clears the shadow's last script so each call returns only what that sign-in
            // produced.
            webView.evaluateJavascript("", null)
            assertTrue(js.startGoogleLogin("client-1"))
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
            idle()
            return lastJs()
        }
        // The page receives only the ID token. A status code in place of account extras gives an
        // empty string.
        assertEquals("javascript:window.androidBridge.onLoginByAndroid('gt')", google(Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1")
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "a@b.c").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gt")))
        for (status in listOf(10, 12501)) // developer error, cancelled
            assertEquals("javascript:window.androidBridge.onLoginByAndroid('')", google(Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, status)))
    }

    @Test fun channelJsonComesFromSigningBlockElseZipComment() {
        launch()
        // n bytes of v, lowest byte first: le(4, 258) gives 2, 1, 0, 0.
        fun le(n: Int, v: Long) = ByteArray(n) { (v shr (8 * it)).toByte() }
        // An 8-byte length covering the 4-byte id plus the value, then the id, then the value.
        fun pair(id: Int, value: ByteArray) = le(8, value.size + 4L) + le(4, id.toLong()) + value
        fun channel(block: String?, comment: String): JSONObject? {
            val apk = ByteArrayOutputStream().apply { write(ByteArray(64)) }
            if (block != null) {
                // A filler pair comes before the pair holding the JSON, so the JSON pair is not
                // the first in the block.
                val pairs = pair(0x7109871a, ByteArray(20) { 7 }) + pair(-2012129793, block.toByteArray())
                // Both size fields hold pairs.size + 24: the pairs plus the 8-byte trailing size
                // and the 16-character magic string.
                apk.write(le(8, pairs.size + 24L) + pairs + le(8, pairs.size + 24L) + "APK Sig Block 42".toByteArray())
            }
            // Trailing record: a marker, 12 zero bytes, then a 4-byte field set to the bytes
            // written so far. The block, when present, therefore ends exactly where this record
            // starts; the 2-byte comment length and the comment follow.
            apk.write(le(4, 0x06054b50) + ByteArray(12) + le(4, apk.size().toLong()) + le(2, comment.length.toLong()) + comment.toByteArray())
            val file = File(activity.cacheDir, "app.apk").apply { writeBytes(apk.toByteArray()) }
            // Clears the cached channel so each case reads its own file.
            ChannelInfo.channel = null
            return js.getVasdollyJson(object : ContextWrapper(activity) {
                // Only getApplicationInfo is changed, pointing sourceDir at the built file.
                override fun getApplicationInfo() = ApplicationInfo().apply { sourceDir = file.path }
            })
        }
        // The block's JSON wins over the comment's. Without a block the comment is read, and with
        // neither a block nor a comment the result is null.
        assertEquals("b", channel("""{"channel":"b"}""", """{"channel":"c"}""")?.getString("channel"))
        assertEquals("c", channel(null, """{"channel":"c"}""")?.getString("channel"))
        assertNull(channel(null, ""))
    }
}
