/*
 * Launches MainActivity as Android would and checks the lobby WebView under Robolectric: the
 * verified host loads with the AndroidJS bridge, links, app schemes and downloads leave the lobby,
 * file inputs get picked files, host changes reload, a rejected host check keeps the update page,
 * and no network shows a failure message. idleUntil lets background network work finish while the
 * main looper clock moves.
 */
package com.ic.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import com.google.firebase.messaging.FirebaseMessaging
import com.ic.app.web.JSInterfaceManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before fun setUp() {
        TestServer.start()
        // Compose frames run only when the clock moves, so the loading spinner can't spin idle() forever.
        ShadowChoreographer.setPaused(true)
    }

    private fun launch(): MainActivity {
        // setup takes the activity through create, start and resume, so the WebView exists on
        // return.
        return Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
    }

    @Test fun launchLoadsVerifiedLobbyWithBridge() {
        val activity = launch()
        val webView = activity.agentWeb!!.webCreator.webView
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        // The trailing slash is trimmed so either form of the host passes.
        assertEquals("https://localhost", shadowOf(webView).lastLoadedUrl?.trimEnd('/'))
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidJS") as? JSInterfaceManager.JSInterface)
        // Compatibility mode lets the https page load some http content.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.settings.mixedContentMode)
        // App start stored the FCM token of this install.
        assertEquals(FirebaseMessaging.getInstance().token.result, MMKV.defaultMMKV().decodeString("fcm_token", null))
    }

    @Test fun linksAndDownloadsForOtherAppsLeaveTheLobby() {
        val webView = launch().agentWeb!!.webCreator.webView
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        val app = RuntimeEnvironment.getApplication()
        // Feeds a main-frame, gestured GET request to the WebView client; true means the app
        // handled the URL itself instead of loading it.
        fun open(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // The tm-action::openUrl:: prefix hands the rest of the URL to another app as the started
        // intent's data.
        assertTrue(open("tm-action::openUrl::https://localhost/help"))
        assertEquals("https://localhost/help", shadowOf(app).nextStartedActivity.dataString)
        shadowOf(app).checkActivities(true) // no app on this phone handles what follows
        // With no handler the start would throw, so true with no exception shows the app handled
        // that case.
        assertTrue(open("weixin://dl/business?t=1"))
        // A zip download ends in the download_failed toast, whose text is checked as its only one.
        shadowOf(webView).downloadListener.onDownloadStart("https://localhost/app.zip", "", "", "application/zip", 0)
        idleUntil(1000) { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.download_failed), screenTexts(ShadowToast.getLatestToast().view!!).single())
        shadowOf(app).checkActivities(false)
    }

    @Test fun lobbyFileInputGetsThePickedFile() {
        val activity = launch()
        val webView = activity.agentWeb!!.webCreator.webView
        var picked: List<Uri>? = null
        // The chooser starts an activity for a result; delivering RESULT_OK with a content URI
        // passes that URI to the page's callback.
        shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, { picked = it?.toList() }, null)
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/7")))
        assertEquals(listOf(Uri.parse("content://media/7")), picked)
    }

    @Test fun hostChangeReloadsWebView() {
        val activity = launch()
        val webView = activity.agentWeb!!.webCreator.webView
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        // Calls the listener the activity registered, as a host switch would.
        HostURLManager.hostChangeListener!!.invoke("https://localhost/home/next")
        idleUntil { shadowOf(webView).lastLoadedUrl == "https://localhost/home/next" }
        assertEquals("https://localhost/home/next", shadowOf(webView).lastLoadedUrl)
    }

    @Test fun failedHostCheckWithCleanUpdateDnsKeepsTheUpdatePage() {
        System.setProperty("stubserver.rejectHostChecks", "true")
        try {
            val webView = launch().agentWeb!!.webCreator.webView
            idleUntil { shadowOf(webView).lastLoadedUrl != null }
            // The condition is never met, so this waits the full second to show no later load
            // replaces the update page.
            idleUntil(1000) { false }
            assertEquals("https://localhost/update/", shadowOf(webView).lastLoadedUrl)
        } finally {
            System.clearProperty("stubserver.rejectHostChecks")
        }
    }

    @Test fun noNetworkShowsReInitDialog() {
        // Clears the verified flag before launch, so the activity can't rely on an earlier test's
        // check.
        HostURLManager::class.java.getDeclaredField("isVerify").apply { isAccessible = true }.setBoolean(null, false)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch()
        val text = RuntimeEnvironment.getApplication().getString(R.string.network_request_failed)
        idleUntil { text in screenTexts(activity.window.decorView) }
        assertTrue(text in screenTexts(activity.window.decorView))
        assertEquals(null, shadowOf(activity.agentWeb!!.webCreator.webView).lastLoadedUrl)
    }
}
