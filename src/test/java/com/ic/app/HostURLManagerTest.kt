/*
 * Tests HostURLManager's host choice, where localhost answers and hosts under the reserved
 * .invalid domain never resolve. The bundled list is swapped through ReplacedString, and the
 * manager's static state is cleared by reflection before and after each test so rounds don't leak.
 * Cases cover plain and Base64 lists, the CURRENT_URL cache, timing-based replacement, fallback,
 * report settings and offline start.
 */
package com.ic.app

import android.app.Application
import android.net.ConnectivityManager
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.ic.n999_036.utils.MMKVUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostURLManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The app with its bundled webUrl list replaced; init reads it through getString. */
    private fun bundled(list: String) = ReplacedString(app, "webUrl", list)

    /**
     * Sets a static field of HostURLManager, hence the null receiver.
     */
    private fun state(name: String, value: Any?) =
        HostURLManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    @Before fun setUp() {
        TestServer.start()
        Utils.init(app)
        reset()
    }

    /**
     * Runs after each test too; App.fromK goes back to false because only one test turns it on.
     */
    @After fun reset() {
        App.fromK = false
        listOf("hosts", "ossHosts", "currentHost", "currentWaitTime").forEach { state(it, null) }
        state("isVerify", false)
    }

    /**
     * Runs the manager's init to completion and returns the wrapped context, so tests can check
     * read.
     */
    private fun init(list: String) = bundled(list).also { runBlocking { HostURLManager.init(it) } }

    @Test fun hostCheckPicksTheAnsweringHostFromPlainOrBase64List() {
        val plain = "https://nohost.invalid/,https://localhost/"
        for (list in listOf(plain, Base64.encodeToString(plain.toByteArray(), Base64.NO_WRAP))) {
            reset()
            MMKVUtils.remove("CURRENT_URL")
            init(list)
            assertEquals(true, HostURLManager.getIsVerify())
            assertEquals("https://localhost/", HostURLManager.getCurrentHost(app))
            // The stored list puts the chosen host first, then the rest in their given order.
            assertEquals("https://localhost/,https://nohost.invalid/", MMKVUtils.getString("CURRENT_URL"))
        }
    }

    @Test fun bareHostListThatIsNotBase64IsUsedAsGiven() {
        MMKVUtils.remove("CURRENT_URL")
        // Before any init the bundled value comes back as it is, with no scheme added.
        assertEquals("localhost", HostURLManager.getCurrentHost(bundled("localhost")))
        reset()
        init("a.invalid,localhost")
        assertEquals(true, HostURLManager.getIsVerify())
        assertEquals("https://localhost", HostURLManager.getCurrentHost(app))
    }

    @Test fun aNewRoundTakesItsHostWhateverAnEarlierRoundTimed() {
        MMKVUtils.remove("CURRENT_URL")
        state("currentWaitTime", 1L) // as an earlier round's fallback records
        init("https://nohost.invalid/,https://localhost/")
        assertEquals("https://localhost/", HostURLManager.getCurrentHost(app))
    }

    @Test fun healthyCachedFirstHostSkipsTheFullScan() {
        MMKVUtils.putString("CURRENT_URL", "https://localhost/,https://nohost.invalid/")
        // read stays false: with a cached first host that still answers, the bundled list is never
        // consulted.
        assertFalse(init("https://other.invalid/").read)
        assertEquals("https://localhost/", HostURLManager.getCurrentHost(app))
    }

    @Test fun kcAnswerStoresReportSettingsAndFailureDisablesThem() {
        System.setProperty("stubserver.gameReportEnable", "true")
        System.setProperty("stubserver.gameReportKey", "rk")
        System.setProperty("stubserver.gameReportApi", "https://localhost/report")
        App.fromK = true
        try {
            init("https://localhost/")
            assertTrue(MMKVUtils.getBoolean("CONFIG_ENABLE"))
            assertEquals("rk", MMKVUtils.getString("CONFIG_KEY"))
            assertEquals("https://localhost/report", MMKVUtils.getString("CONFIG_API"))
            assertFalse(HostURLManager.checkServiceResult("""{"code":10001,"msg":"empty request"}"""))
            // A default of true would show through if the key were only removed, so false means it
            // was written false.
            assertFalse(MMKVUtils.getBoolean("CONFIG_ENABLE", true))
        } finally {
            listOf("Enable", "Key", "Api").forEach { System.clearProperty("stubserver.gameReport$it") }
        }
    }

    @Test fun onlyAFasterCheckReplacesTheHost() {
        init("https://localhost/")
        // The current host now counts as answering in 500 ms, so only a faster check (300, not
        // 900) replaces it.
        state("currentWaitTime", 500L)
        HostURLManager.setCurrentHost(900, "https://slow.invalid/")
        assertEquals("https://localhost/", HostURLManager.getCurrentHost(app))
        HostURLManager.setCurrentHost(300, "https://fast.invalid/")
        assertEquals("https://fast.invalid/", HostURLManager.getCurrentHost(app))
        // The faster host is stored first, ahead of the previous one.
        assertEquals("https://fast.invalid/,https://localhost/", MMKVUtils.getString("CURRENT_URL"))
    }

    @Test fun fallbackStepsToTheNextHostAndStopsAtTheEnd() {
        init("https://a.invalid/,https://b.invalid/")
        // Neither host answers, so verification fails and the first listed host stays current.
        assertEquals(false, HostURLManager.getIsVerify())
        assertEquals("https://a.invalid/", HostURLManager.getCurrentHost(app))
        assertEquals("https://b.invalid/", HostURLManager.fallbackToNextHost())
        assertNull(HostURLManager.fallbackToNextHost())
    }

    @Test fun noNetworkLeavesTheHostsUntouched() {
        MMKVUtils.putString("CURRENT_URL", "https://nohost.invalid/,https://localhost/")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = connectivity.activeNetworkInfo
        val network = shadowOf(connectivity)
        network.setActiveNetworkInfo(null)
        try {
            // With no active network the bundled list is not read.
            assertFalse(init("https://localhost/").read)
        } finally {
            network.setActiveNetworkInfo(online) // blankj keeps this app after the test
        }
        // The cached order survives unchanged, even though its first host can't be reached.
        assertEquals("https://nohost.invalid/", HostURLManager.getCurrentHost(app))
        assertEquals("https://nohost.invalid/,https://localhost/", MMKVUtils.getString("CURRENT_URL"))
    }
}
