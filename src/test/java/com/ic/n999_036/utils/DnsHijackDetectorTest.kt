/*
 * Tests DnsHijackDetector.detectDnsHijack, which takes a list of URLs and returns the first one
 * whose host passes its check, or null when none does. The first test relies on TestServer for a
 * host that resolves. The second points the detector's DoH endpoint at a local server that never
 * answers and checks that the call returns quickly.
 */
package com.ic.n999_036.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ic.app.ReplacedString
import com.ic.app.TestServer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DnsHijackDetectorTest {
    @Test fun returnsTheFirstHostWhoseSystemAndSecureAnswersMeet() = runBlocking {
        TestServer.start()
        val context: Context = ApplicationProvider.getApplicationContext()
        val update = "https://localhost/update"
        // A host under the reserved .invalid domain cannot resolve, so it is skipped and the next
        // entry is returned; with that host alone, the result is null.
        assertEquals(update, DnsHijackDetector.detectDnsHijack(context, listOf("https://nohost.invalid/", update)))
        assertNull(DnsHijackDetector.detectDnsHijack(context, listOf("https://nohost.invalid/")))
    }

    @Test fun aResolverThatDoesNotAnswerIsCutOffAfterItsTimeout() = runBlocking {
        val silent = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // The handler sleeps eight seconds before closing, longer than the five-second bound
            // below, so a passing run shows the detector stops waiting on its own.
            createContext("/") { Thread.sleep(8000); it.close() }
            start()
        }
        val app: Context = ApplicationProvider.getApplicationContext()
        // The context given to the detector swaps its dohUrl string for the silent server's local
        // address.
        val context = ReplacedString(app, "dohUrl", "http://localhost:${silent.address.port}/dns-query")
        try {
            val start = System.currentTimeMillis()
            assertNull(DnsHijackDetector.detectDnsHijack(context, listOf("https://localhost/update")))
            assertTrue(System.currentTimeMillis() - start < 5000)
        } finally {
            // Stopped with zero delay in finally, so the sleeping handler does not keep the port
            // open after a failed assertion.
            silent.stop(0)
        }
    }
}
