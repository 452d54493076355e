package com.ic.app

import android.content.Intent
import android.os.Looper
import com.ic.app.web.JSInterfaceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before fun setUp() {
        TestServer.start()
        // Compose frames run only when the clock moves, so the loading spinner can't spin idle() forever.
        ShadowChoreographer.setPaused(true)
    }

    private fun idleUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    @Test fun launchLoadsVerifiedLobbyWithBridge() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.ic.app", MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        val webView = activity.agentWeb!!.webCreator.webView
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("https://localhost", shadowOf(webView).lastLoadedUrl?.trimEnd('/'))
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidJS") as? JSInterfaceManager.JSInterface)
    }
}
