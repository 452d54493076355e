// Stand-in for AgentWeb's com.just.agentweb.WebChromeClient: drives the AgentWeb progress indicator.
package com.just.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (agentWeb != null) agentWeb.setProgress(newProgress);
    }
}
