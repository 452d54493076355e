package com.ic.app

import androidx.compose.ui.platform.AndroidUiDispatcher
import stubserver.StubServer
import java.net.BindException
import kotlin.coroutines.ContinuationInterceptor

/** Starts the stand-in server (https://localhost/) once for the test JVM. */
object TestServer {
    fun start() {
        try {
            StubServer.start()
        } catch (e: BindException) {
            // Already served from another class loader of this JVM (each Robolectric sandbox loads its own copy).
        }
        // A frame dispatch still pending when an earlier test's looper was reset stays "scheduled" in
        // Compose's main dispatcher (one per JVM), which then never recomposes again.
        (AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher).let { main ->
            AndroidUiDispatcher::class.java.getDeclaredField("scheduledFrameDispatch").apply { isAccessible = true }.setBoolean(main, false)
        }
    }
}
