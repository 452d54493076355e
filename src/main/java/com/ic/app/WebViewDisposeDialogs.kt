/*
 * Clears both update-dialog fields on the activity when the Compose effect is disposed.
 */
package com.ic.app

import androidx.compose.runtime.DisposableEffectResult

class WebViewDisposeDialogs(private val activity: MainActivity) : DisposableEffectResult {

    override fun dispose() {
        activity.showUpdateDialog = null
        activity.showKCUpdateDialog = null
    }

}
