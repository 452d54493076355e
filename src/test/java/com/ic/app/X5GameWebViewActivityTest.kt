/*
 * Tests the game screen under Robolectric with the choreographer paused, so frames and posted work
 * advance only when idle moves the main looper's clock in 50 ms steps. launch builds the activity
 * from the extras the lobby bridge sends, fires the page-finished callback by hand and idles. The
 * helpers then find views by walking the decor view tree. App.fromK, chosen before each launch,
 * and the WebViewPool singleton are process-wide, so tearDown puts them back.
 */
package com.ic.app

import android.content.ClipData
import android.content.ContentUris
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Base64
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ic.app.web.JSInterfaceManager
import com.ic.app.web.WebViewPool
import com.ic.game.ui.BottomWebDialog
import com.ic.game.ui.FloatingDrawer
import com.ic.n999_036.utils.MMKVUtils
import com.sun.net.httpserver.HttpServer
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class X5GameWebViewActivityTest {
    /**
     * An empty rule starts no activity of its own; its finders search the Compose content of the
     * activities the tests build themselves.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val game = "https://localhost/game/index.html"

    @Before fun setUp() {
        ShadowChoreographer.setPaused(true)
    }

    @After fun tearDown() {
        // Compose's snapshot apply is posted to the main looper; a reset looper would drop it for the next test.
        idle()
        App.fromK = false
        WebViewPool.getInstance().destroy()
    }

    /**
     * Runs ms / 50 steps of 50 ms, rounding down. The default 100 gives 2 steps, 400 gives 8, and
     * anything under 50 gives none.
     */
    private fun idle(ms: Long = 100) = repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS) }

    /**
     * Pre-order list of this view and all its descendants, hidden ones included, so callers check
     * isShown where visibility matters.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private inline fun <reified T : View> View.find(): List<T> = all().filterIsInstance<T>()

    /**
     * Expects exactly one X5 WebView in the window, because single throws otherwise. Its inner
     * view is cast to the platform WebView so Robolectric's shadow can be read.
     */
    private fun X5GameWebViewActivity.systemWebView() =
        window.decorView.find<WebView>().single().view as android.webkit.WebView

    /** Opens the game screen from the intent the bridge's toGameWebview sends (pool set up as MainActivity does). */
    private fun launch(kc: Boolean): X5GameWebViewActivity {
        App.fromK = kc
        val app = ApplicationProvider.getApplicationContext<App>()
        WebViewPool.getInstance().initialize(app)
        val intent = Intent(app, X5GameWebViewActivity::class.java)
            .putExtra("url", game).putExtra("orientation", "landscape").putExtra("platformCode", "PG")
        return Robolectric.buildActivity(X5GameWebViewActivity::class.java, intent).setup().get()
            .also { pageFinished(it); idle() }
    }

    private fun pageFinished(activity: X5GameWebViewActivity) {
        val web = activity.systemWebView()
        // The shadow WebView loads nothing, so the page-finished callback is invoked with the game
        // URL; this is what hides the loading view in the first test.
        shadowOf(web).webViewClient.onPageFinished(web, game)
    }

    private fun back(activity: X5GameWebViewActivity) {
        // Back is sent as a down and then an up event. The 400 ms idle lets closing dialogs and
        // orientation changes settle before the asserts.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        idle(400)
    }

    /** ToastUtils shows its text in a custom toast view. */
    private fun toast() = ShadowToast.getLatestToast().view!!.find<TextView>().single().text.toString()

    private fun drawerButton(activity: X5GameWebViewActivity, index: Int) {
        // Child 0 of the drawer is clicked to open it, and child 1 is the group of its buttons, so
        // index counts within that group. In these tests 1 opens the home notice and 2 the wallet
        // notice.
        val drawer = activity.window.decorView.find<FloatingDrawer>().single()
        drawer.getChildAt(0).performClick()
        ((drawer.getChildAt(1) as ViewGroup).getChildAt(index)).performClick()
        idle()
    }

    @Test fun bridgeOpensGameWithLobbyButton() {
        TestServer.start()
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).setClassName("com.ic.app", MainActivity::class.java.name)).setup().get()
        val lobby = main.agentWeb!!.webCreator.webView
        // Waits up to 20 s of real time for the lobby to request its first URL, idling the looper
        // and sleeping between checks.
        val end = System.currentTimeMillis() + 20000
        while (shadowOf(lobby).lastLoadedUrl == null && System.currentTimeMillis() < end) { idle(); Thread.sleep(50) }
        (shadowOf(lobby).getJavascriptInterface("AndroidJS") as JSInterfaceManager.JSInterface)
            .toGameWebview(game, "landscape", "PG")
        // The game activity is built from the very intent the bridge started, so its extras are
        // the ones the bridge wrote.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("PG", intent.getStringExtra("platformCode"))

        val activity = Robolectric.buildActivity(X5GameWebViewActivity::class.java, intent).setup().get()
        assertEquals(game, shadowOf(activity.systemWebView()).lastLoadedUrl)
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.systemWebView().settings.mixedContentMode)
        // Loading stays visible until the page-finished call below.
        assertTrue(activity.isLoadingShowing())
        pageFinished(activity)
        assertFalse(activity.isLoadingShowing())
        assertTrue(activity.window.decorView.find<TextView>().any { it.text == "Home" && it.isShown })
        // With fromK false, as tearDown leaves it, the Home button shows and no floating drawer is
        // added.
        assertTrue(activity.window.decorView.find<FloatingDrawer>().isEmpty())
    }

    @Test fun appLinksLeaveTheWebViewForTheirApp() {
        val web = launch(kc = false).systemWebView()
        val client = shadowOf(web).webViewClient
        // Returning false lets the WebView load the game URL itself. The weixin URL is handed to
        // Android as an ACTION_VIEW intent started from the application context.
        assertFalse(client.shouldOverrideUrlLoading(web, game))
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business?t=1"))
        val opened = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "weixin://dl/business?t=1"), listOf(opened.action, opened.dataString))
    }

    @Test fun finishedGamePageIsReportedAsJson() {
        val received = LinkedBlockingQueue<Pair<String, String>>()
        // Port 0 binds a free loopback port. The handler queues each request's Content-Type and
        // body and answers 200 with -1, which sends no response body.
        val api = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/report") { received += it.requestHeaders.getFirst("Content-Type") to String(it.requestBody.readBytes()); it.sendResponseHeaders(200, -1); it.close() }
            start()
        }
        try {
            MMKVUtils.putBoolean(MMKVUtils.CONFIG_ENABLE, true)
            MMKVUtils.putString(MMKVUtils.CONFIG_KEY, "rk")
            MMKVUtils.putString(MMKVUtils.CONFIG_API, "http://localhost:${api.address.port}/report")
            // With reporting enabled and pointed at this server, launching should send the
            // finished page. poll waits up to 10 s, and the !! fails the test when nothing
            // arrived.
            launch(kc = true)
            val (type, body) = received.poll(10, TimeUnit.SECONDS)!!
            assertEquals("application/json", type)
            assertEquals(listOf("rk", game), JSONObject(body).run { listOf(getString("key"), getString("url")) })
        } finally {
            api.stop(0)
        }
    }

    @Test fun lobbyDragStaysAndTapFinishes() {
        val activity = launch(kc = false)
        val button = activity.window.decorView.find<TextView>().single { it.text == "Home" }.parent as View
        // The same value is used for x and y, so the move goes from (10, 10) to (80, 80); the
        // final 0 is the meta state.
        fun touch(action: Int, x: Float) = button.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, x, 0))
        // Down at 10 and up at 80 is a drag, which moves the button right and keeps the screen
        // open. Down and up at one point is a tap, which finishes the activity.
        touch(MotionEvent.ACTION_DOWN, 10f); touch(MotionEvent.ACTION_MOVE, 80f); touch(MotionEvent.ACTION_UP, 80f)
        assertFalse(activity.isFinishing)
        assertTrue(button.x > 0f)
        touch(MotionEvent.ACTION_DOWN, 80f); touch(MotionEvent.ACTION_UP, 80f)
        assertTrue(activity.isFinishing)
    }

    @Test fun walletNoticeOpensRechargeSheetAndBackClosesItFirst() {
        val activity = launch(kc = true)
        drawerButton(activity, 2)
        compose.onNodeWithText(activity.getString(R.string.recharge_now)).performClick()
        idle(400)
        // Opening the recharge sheet also closes the wallet notice, so no Close control remains.
        compose.onNodeWithContentDescription("Close").assertDoesNotExist()
        val sheet = activity.window.decorView.find<BottomWebDialog>().single()
        val sheetWeb = sheet.find<android.webkit.WebView>().single()
        // The platformCode in the sheet URL is the PG extra that launch passed.
        assertEquals("https://localhost/#/wallet/recharge?isIframe=true&platformCode=PG", shadowOf(sheetWeb).lastLoadedUrl)
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, sheetWeb.settings.mixedContentMode)
        // While the sheet is open the screen is portrait. Back closes the sheet first and restores
        // the landscape the launch asked for, without finishing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        back(activity)
        assertTrue(activity.window.decorView.find<BottomWebDialog>().isEmpty())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertFalse(activity.isFinishing)
    }

    @Test fun rechargeSheetFileInputGetsWhatThePickerReturns() {
        val activity = launch(kc = true)
        drawerButton(activity, 2)
        compose.onNodeWithText(activity.getString(R.string.recharge_now)).performClick()
        val sheetWeb = activity.window.decorView.find<BottomWebDialog>().single().find<android.webkit.WebView>().single()
        val params = object : android.webkit.WebChromeClient.FileChooserParams() {
            override fun getMode() = android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        fun pick(result: Intent): List<Uri>? {
            // Seeded with a non-null marker so that a callback delivering null can be told apart
            // from a callback that never ran.
            var picked: List<Uri>? = listOf(Uri.EMPTY)
            shadowOf(sheetWeb).webChromeClient!!.onShowFileChooser(sheetWeb, { picked = it?.toList() }, params)
            val request = shadowOf(activity).nextStartedActivityForResult
            // Feeds the picker result back through the activity's result handling, matched to the
            // request the chooser started.
            shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, result)
            return picked
        }
        val (a, b) = listOf("content://media/1", "content://media/2").map(Uri::parse)
        // Several picks arrive as ClipData, a single pick as the data URI, and an empty result
        // gives null.
        assertEquals(listOf(a, b), pick(Intent().apply { clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) } }))
        assertEquals(listOf(a), pick(Intent().setData(a)))
        assertEquals(null, pick(Intent()))
    }

    @Test fun backClosesHomeNoticeBeforeLeaving() {
        val activity = launch(kc = true)
        drawerButton(activity, 1)
        compose.onNodeWithContentDescription("Close").assertExists()
        // The first back only closes the home notice; the second back below finishes the activity.
        back(activity)
        compose.onNodeWithContentDescription("Close").assertDoesNotExist()
        assertFalse(activity.isFinishing)
        back(activity)
        assertTrue(activity.isFinishing)
    }

    @Test fun imageDownloadSavesToGalleryAndToastsFailures() {
        val activity = launch(kc = false)
        // Makes BitmapFactory fail on bytes that are not an image, which the third download relies
        // on, since Robolectric's decoder otherwise accepts such data.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Gallery entries 1 and 2 write to our streams (closing MediaStore's own file needs --add-opens java.io); 2 fails.
        val gallery = ByteArrayOutputStream()
        val broken = object : java.io.OutputStream() {
            override fun write(b: Int) = throw java.io.IOException("disk full")
            override fun close() = throw java.io.IOException("disk full")
        }
        shadowOf(activity.contentResolver).apply {
            registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery)
            registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), broken)
        }
        // A 4x4 PNG encoded in memory, sent below as a base64 data URL.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        fun download(bytes: ByteArray) = shadowOf(activity.systemWebView()).downloadListener
            .onDownloadStart("data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP), "", "", "image/png", 0).also { idle() }

        download(png.toByteArray())
        assertEquals(activity.getString(R.string.download_success), toast())
        assertTrue(gallery.size() > 0)
        // Only rows with IS_PENDING 0 match, so this checks that the saved image was published,
        // under a name starting with qrcode_.
        activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DISPLAY_NAME),
            MediaStore.Images.Media.IS_PENDING + "=0", null, null)!!.use { assertTrue(it.moveToFirst() && it.getString(0).startsWith("qrcode_")) }
        download(png.toByteArray())
        assertEquals(activity.getString(R.string.download_failed), toast())
        // Clears the earlier failure toast so the next assert passes only if the third download
        // shows a toast of its own.
        ShadowToast.reset()
        download("not an image".toByteArray())
        assertEquals(activity.getString(R.string.download_failed), toast())
    }
}
