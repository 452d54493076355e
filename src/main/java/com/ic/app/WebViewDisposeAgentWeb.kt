/*
 * When the effect is disposed, destroys agentWebManager, or falls back to ending the agentWeb
 * lifecycle.
 */
package com.ic.app

import androidx.compose.runtime.DisposableEffectResult

class WebViewDisposeAgentWeb(private val activity: MainActivity) : DisposableEffectResult {

    override fun dispose() {
        activity.agentWebManager?.destroy() ?: run {
            activity.agentWeb?.webLifeCycle?.onDestroy()
        }
    }

}
