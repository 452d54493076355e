package com.ic.app

import android.net.ConnectivityManager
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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before fun setUp() {
        TestServer.start()
        // Compose frames run only when the clock moves, so the loading spinner can't spin idle() forever.
        ShadowChoreographer.setPaused(true)
    }

    private fun launch(): MainActivity {
        return Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
    }

    @Test fun launchLoadsVerifiedLobbyWithBridge() {
        val activity = launch()
        val webView = activity.agentWeb!!.webCreator.webView
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("https://localhost", shadowOf(webView).lastLoadedUrl?.trimEnd('/'))
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidJS") as? JSInterfaceManager.JSInterface)
        // App start stored the FCM token of this install.
        assertEquals(FirebaseMessaging.getInstance().token.result, MMKV.defaultMMKV().decodeString("fcm_token", null))
    }

    @Test fun hostChangeReloadsWebView() {
        val activity = launch()
        val webView = activity.agentWeb!!.webCreator.webView
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        HostURLManager.hostChangeListener!!.invoke("https://localhost/home/next")
        idleUntil { shadowOf(webView).lastLoadedUrl == "https://localhost/home/next" }
        assertEquals("https://localhost/home/next", shadowOf(webView).lastLoadedUrl)
    }

    @Test fun failedHostCheckWithCleanUpdateDnsKeepsTheUpdatePage() {
        System.setProperty("stubserver.rejectHostChecks", "true")
        try {
            val webView = launch().agentWeb!!.webCreator.webView
            idleUntil { shadowOf(webView).lastLoadedUrl != null }
            idleUntil(1000) { false }
            assertEquals("https://localhost/update/", shadowOf(webView).lastLoadedUrl)
        } finally {
            System.clearProperty("stubserver.rejectHostChecks")
        }
    }

    @Test fun noNetworkShowsReInitDialog() {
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
