/*
 * Launches MainActivity under Robolectric and checks the update, DNS and re-init dialogs through
 * the nodes that Compose shows and what the shadows record. Each test launches the activity from
 * launcherIntent and opens a dialog through the web page's JS interface, a MainActivity hook or an
 * offline start. It then presses back, Close or a button and checks the dialog node, the started
 * intent or the last DownloadManager request. setUp starts the shared TestServer before any
 * launch, and tearDown closes the scenario so every test gets a fresh activity. A second class
 * checks NoticeDialog on its own in a bare ComponentActivity.
 */
package com.ic.n999_036.update

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.ic.app.HostURLManager
import com.ic.app.MainActivity
import com.ic.app.R
import com.ic.app.TestServer
import com.ic.app.launcherIntent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/** The dialogs as MainActivity opens them: through the bridge, setShowDnsDialog and the offline start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DialogsTest {
    /**
     * An empty compose rule, because ActivityScenario starts the activity and not the rule; the
     * rule then finds the Compose content of whichever activity is running.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Shadow of the system ConnectivityManager; the re-init tests set its active network to null
     * to go offline, and to a connected mobile network to come back online.
     */
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    /**
     * Set inside onActivity during launch; reading it before launch throws, as with any lateinit
     * property.
     */
    private lateinit var activity: MainActivity
    /**
     * Stays null until launch runs, so tearDown skips close when no activity was started.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() {
        TestServer.start()
        // As utilcode's provider does at app start: bind its activity list and network checks to this test's app.
        Utils.init(app)
    }

    @After fun tearDown() {
        scenario?.close()
    }

    private fun launch() {
        // onActivity runs on the main thread once the scenario has reached the resumed state and
        // captures the instance for direct calls; waitForIdle then lets Compose finish its first
        // frame before any node lookup.
        scenario = ActivityScenario.launch<MainActivity>(launcherIntent()).onActivity { activity = it }
        compose.waitForIdle()
    }

    /**
     * Matches on the resolved text of a string resource, so the checks follow the strings of the
     * current configuration.
     */
    private fun text(id: Int) = compose.onNodeWithText(app.getString(id))
    /**
     * Builds the update payload JSON that the bridge receives; force fills forceUpdate, and that
     * choice selects between the forced and the dismissible dialogs below.
     */
    private fun info(force: Boolean) = """{"downloadUrl":"https://localhost/app.apk","versionCode":99999,"forceUpdate":$force}"""

    /**
     * The shadow numbers request ids from zero, so requestCount - 1 is the last request queued;
     * Shadow.extract exposes its uri and its writable status and size fields.
     */
    private fun lastDownload(): ShadowDownloadManager.ShadowRequest {
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        return Shadow.extract(downloads.getRequest(downloads.requestCount - 1L))
    }

    @Test fun kcUpdateRedForcedIgnoresBackAndCloseAndButtonStartsDownload() {
        launch()
        // Opens the red variant with force on; the dialog must survive both the back press and the
        // Close icon, which is present but does nothing.
        activity.agentWebManager!!.getJSInterface()!!.checkUpdate(info(true), "red")
        text(R.string.new_version_found).assertIsDisplayed()
        activity.onBackPressedDispatcher.onBackPressed()
        text(R.string.new_version_found).assertIsDisplayed()
        compose.onNodeWithContentDescription("Close").performClick()
        text(R.string.new_version_found).assertIsDisplayed()
        // The download button hands the payload's downloadUrl to DownloadManager, which shows up
        // as the uri of the last queued request.
        text(R.string.click_to_download).performClick()
        assertEquals("https://localhost/app.apk", lastDownload().uri.toString())
    }

    @Test fun kcUpdateBlueDismissesByBackAndClose() {
        launch()
        // With force off, back and Close each dismiss the dialog; the showKCUpdateDialog hook
        // reopens it between the two checks.
        activity.agentWebManager!!.getJSInterface()!!.checkUpdate(info(false), "blue")
        text(R.string.new_version_found).assertIsDisplayed()
        activity.onBackPressedDispatcher.onBackPressed()
        text(R.string.new_version_found).assertDoesNotExist()
        activity.showKCUpdateDialog!!(UpdateInfo("https://localhost/app.apk", 99999, false))
        compose.onNodeWithContentDescription("Close").performClick()
        text(R.string.new_version_found).assertDoesNotExist()
    }

    @Test fun icUpdateForcedHasNoCloseAndButtonDownloadsWithProgress() {
        launch()
        // The IC variant with force on shows no Close icon at all, unlike the forced KC dialog.
        activity.agentWebManager!!.getJSInterface()!!.checkIcUpdate(info(true), "theme_4")
        text(R.string.new_version_found).assertIsDisplayed()
        compose.onNodeWithContentDescription("Close").assertDoesNotExist()
        text(R.string.update_now).performClick()
        assertEquals("https://localhost/app.apk", lastDownload().uri.toString())
        // Fakes a running download at 50 of 200 bytes; after the main looper idles for one second,
        // the text must read 25%, which is 50 * 100 / 200.
        lastDownload().apply { status = DownloadManager.STATUS_RUNNING; totalSize = 200; bytesSoFar = 50 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.onNodeWithText("${app.getString(R.string.downloading)} 25%").assertIsDisplayed()
    }

    @Test fun dnsUpdateOpensOfficialUrlAndCloseFinishes() {
        launch()
        // setShowDnsDialog(true) opens the DNS notice; confirm must start an ACTION_VIEW intent
        // carrying the officialUrl string, and Close must finish the activity.
        activity.setShowDnsDialog(true)
        text(R.string.dns_update_title).assertIsDisplayed()
        text(R.string.confirm).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(app.getString(R.string.officialUrl), opened.dataString)
        compose.onNodeWithContentDescription("Close").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test fun reInitReloadReportsFailureThenSuccess() {
        // A fresh process has verified no host yet; start offline.
        HostURLManager::class.java.getDeclaredField("isVerify").apply { isAccessible = true }.setBoolean(null, false)
        // A null active network is how the shadow reports that no network is connected.
        connectivity.setActiveNetworkInfo(null)
        launch()
        // The re-init dialog appears only after the offline start completes, so the test polls for
        // up to five seconds for a node with the reload text.
        compose.waitUntil(5000) { compose.onAllNodesWithText(app.getString(R.string.reload)).fetchSemanticsNodes().isNotEmpty() }
        text(R.string.reload).performClick()
        // Still offline: the failure shows the network notice, whose reload returns to the re-init dialog.
        compose.waitUntil(5000) { compose.onAllNodesWithText(app.getString(R.string.cancel)).fetchSemanticsNodes().isNotEmpty() }
        // This reload belongs to the network notice; pressing it closes the notice and returns to
        // the re-init dialog, whose own reload is pressed once the network is back.
        text(R.string.reload).performClick()
        text(R.string.cancel).assertDoesNotExist()
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
        )
        text(R.string.reload).performClick()
        val webView = activity.agentWeb!!.webCreator.webView
        // A successful re-init ends with the WebView loading a URL, so the test waits up to 20
        // seconds for the shadow to record one.
        compose.waitUntil(20000) { shadowOf(webView).lastLoadedUrl != null }
        text(R.string.reload).assertDoesNotExist()
        // The trailing slash is trimmed so the check passes whether the host is loaded with or
        // without one.
        assertEquals("https://localhost", shadowOf(webView).lastLoadedUrl?.trimEnd('/'))
    }

    @Test fun reInitCloseLeavesTheApp() {
        HostURLManager::class.java.getDeclaredField("isVerify").apply { isAccessible = true }.setBoolean(null, false)
        connectivity.setActiveNetworkInfo(null)
        launch()
        compose.waitUntil(5000) { compose.onAllNodesWithText(app.getString(R.string.reload)).fetchSemanticsNodes().isNotEmpty() }
        // Close on the re-init dialog finishes the activity instead of retrying.
        compose.onNodeWithContentDescription("Close").performClick()
        assertTrue(activity.isFinishing)
    }
}

/** The notice as composed by its callers: each button reaches the callback it names. */
@RunWith(RobolectricTestRunner::class)
class NoticeDialogTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun eachButtonReachesItsCallback() {
        val calls = mutableListOf<String>()
        // A bare ComponentActivity hosts the dialog by itself; use closes the activity controller
        // after the clicks, and the recorded calls are checked afterwards.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().use { screen ->
            screen.get().setContent { NoticeDialog(onClose = { calls += "close" }, onContinue = { calls += "continue" }, onReturn = { calls += "return" }) }
            compose.onNodeWithContentDescription("Close").performClick()
            compose.onNodeWithText("Return to lobby").performClick()
            compose.onNodeWithText("Recharge now").performClick()
        }
        // The recorded order matches the click order, so each button reached its own callback
        // exactly once.
        assertEquals(listOf("close", "return", "continue"), calls)
    }
}
