package com.ic.n999_036.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ic.app.TestServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DnsHijackDetectorTest {
    @Test fun returnsTheFirstHostWhoseSystemAndSecureAnswersMeet() = runBlocking {
        TestServer.start()
        val context: Context = ApplicationProvider.getApplicationContext()
        val update = "https://localhost/update"
        assertEquals(update, DnsHijackDetector.detectDnsHijack(context, listOf("https://nohost.invalid/", update)))
        assertNull(DnsHijackDetector.detectDnsHijack(context, listOf("https://nohost.invalid/")))
    }
}
