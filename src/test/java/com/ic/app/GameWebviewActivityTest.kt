/*
 * Launches GameWebviewActivity with a url extra and checks that the page loads into its WebView,
 * that an indeterminate progress indicator shows until the page finishes, and that an update
 * notice sent through the AndroidJS bridge opens the new-version dialog.
 */
package com.ic.app

import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameWebviewActivityTest {
    /**
     * An empty rule, since ActivityScenario starts the activity instead of the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun loadsUrlUnderLoadingAndNotifyUpdateShowsDialog() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val url = "https://localhost/game"
        lateinit var activity: GameWebviewActivity
        val scenario = ActivityScenario.launch<GameWebviewActivity>(Intent(app, GameWebviewActivity::class.java).putExtra("url", url))
            .onActivity { activity = it }
        // Lets Compose settle so the first frame exists before the WebView is read.
        compose.waitForIdle()
        val webView = activity.webView!!.view as android.webkit.WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        compose.onNode(loading).assertExists()
        // Finishing the page through the WebView's client removes the loading indicator.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        compose.onNode(loading).assertDoesNotExist()
        (shadowOf(webView).getJavascriptInterface("AndroidJS") as GameWebviewActivity.JSInterface)
            .notifyUpdate("""{"downloadUrl":"https://localhost/app.apk","versionCode":2,"forceUpdate":false}""")
        compose.onNodeWithText(app.getString(R.string.new_version_found)).assertIsDisplayed()
        // Closing the scenario destroys the activity so it does not outlive the test.
        scenario.close()
    }
}
