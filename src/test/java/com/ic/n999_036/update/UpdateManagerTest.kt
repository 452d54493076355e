/*
 * Drives UpdateManager against Robolectric's shadow DownloadManager. Each test starts a download,
 * edits the status and sizes of the last queued request, then idles the main looper so the work
 * the manager has scheduled sees the change. Progress and result callbacks are gathered into
 * locals. The install step appears as the next activity started on the shadow application.
 */
package com.ic.n999_036.update

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))

    /**
     * The shadow numbers ids from zero, so requestCount - 1 is the request queued last.
     */
    private fun download(): ShadowDownloadManager.ShadowRequest =
        Shadow.extract(downloads.getRequest(downloads.requestCount - 1L))

    /**
     * Advances the main looper's clock and runs any work the manager posted within that span.
     */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test fun downloadReportsProgressAndInstallsOnSuccess() {
        val progress = mutableListOf<Float>()
        var result: Boolean? = null
        UpdateManager(app).downloadAndInstallApkWithProgress("https://localhost/app.apk", { p, _, _ -> progress += p }) { result = it }
        // 50 of 200 bytes gives a progress of 50 / 200 = 0.25.
        download().apply { status = DownloadManager.STATUS_RUNNING; totalSize = 200; bytesSoFar = 50 }
        pass(1)
        assertEquals(listOf(0.25f), progress)
        // A real file must exist at the request's destination, so 64 bytes are written there
        // before the status turns successful; progress then reports 1.
        download().apply { File(destination.path!!).writeBytes(ByteArray(64)); status = DownloadManager.STATUS_SUCCESSFUL }
        pass(1)
        assertEquals(listOf(0.25f, 1f), progress)
        pass(2)
        assertEquals(true, result)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent reaches the APK through the app's FileProvider authority with read
        // permission granted, because the installer cannot open the app's private path directly.
        assertEquals("com.ic.app.fileprovider", install.data?.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test fun failedDownloadReportsFailure() {
        var result: Boolean? = null
        UpdateManager(app).downloadAndInstallApk("https://localhost/app.apk") { result = it }
        // Uses the variant without a progress callback; a failed status must give false and start
        // no install activity.
        download().status = DownloadManager.STATUS_FAILED
        pass(1)
        assertEquals(false, result)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
