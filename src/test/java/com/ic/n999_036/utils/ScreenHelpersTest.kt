/*
 * Exercises three screen helpers on a Robolectric ComponentActivity whose content is a plain
 * FrameLayout root: LoadingManager's Compose spinner, StatusBarUtils' visibility and colour calls,
 * and WhiteFlashOverlayManager's snapshot overlay. The activity and the root are both lazy, so
 * each test creates them on first use. pass idles the main looper for a given time, which lets
 * posted work and inset changes take effect before the next check.
 */
package com.ic.n999_036.utils

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.WindowInsetsControllerCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenHelpersTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }
    private val root by lazy { FrameLayout(activity).also { activity.setContentView(it) } }
    private fun pass(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test fun loadingShowsAndHides() {
        val loading = LoadingManager(activity).apply { initialize(root) }
        // Finds the spinner by its indeterminate progress semantics, because it carries no text or
        // tag to match on.
        val spinner = compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate))
        loading.showLoading()
        spinner.assertExists()
        assertTrue(loading.isLoadingShowing())
        loading.hideLoading()
        spinner.assertDoesNotExist()
        assertFalse(loading.isLoadingShowing())
    }

    @Test fun statusBarHidesShowsAndTakesItsColour() {
        val window = activity.window
        // Reads visibility from the decor view's current insets, which change only after the
        // looper idles; that is why each call is followed by pass().
        fun barVisible() = window.decorView.rootWindowInsets.isVisible(WindowInsets.Type.statusBars())
        StatusBarUtils.hideStatusBar(activity)
        pass()
        assertFalse(barVisible())
        StatusBarUtils.showStatusBar(activity)
        pass()
        assertTrue(barVisible())
        StatusBarUtils.setStatusBarColor(activity, Color.RED)
        assertEquals(Color.RED, window.statusBarColor)
        // Setting red also turns on light status bar appearance, which means dark icons on the
        // bar.
        assertTrue(WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars)
    }

    @Test fun whiteFlashShowsTheSnapshotThenReleasesIt() {
        val flash = WhiteFlashOverlayManager(activity, root)
        // Idles first so the root is laid out and has a size before the snapshot is captured.
        pass()
        flash.captureSnapshot()
        pass()
        // Shifting backTime back by 11,000 ms is what makes showOverlay display the snapshot in
        // this test.
        flash.backTime -= 11_000
        flash.showOverlay()
        // The overlay is the last child added to root: an ImageView holding a snapshot as wide as
        // root.
        val overlay = root.getChildAt(root.childCount - 1) as ImageView
        val snapshot = (overlay.drawable as BitmapDrawable).bitmap
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(root.width, snapshot.width)
        // After three seconds the overlay is hidden and its bitmap recycled, so it cannot be drawn
        // again without a new capture.
        pass(3_000)
        assertEquals(View.GONE, overlay.visibility)
        assertTrue(snapshot.isRecycled)
        // release detaches the overlay view from root.
        flash.release()
        assertNull(overlay.parent)
    }
}
