// Stand-in for AgentWeb's com.just.agentweb.WebViewClient: shows the AgentWeb main-frame error view on a main-frame error, hides it when a page loads.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agentWeb;
    private boolean mainFrameFailed;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mainFrameFailed = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null && request.isForMainFrame() && agentWeb != null) {
            mainFrameFailed = true;
            agentWeb.showMainFrameError(true);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!mainFrameFailed && agentWeb != null) agentWeb.showMainFrameError(false);
    }

    /** Non-http(s) links are swallowed when the AgentWeb was built with OpenOtherPageWays.DISALLOW. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request != null && request.getUrl() != null ? request.getUrl().getScheme() : null;
        return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                && agentWeb != null && agentWeb.openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW;
    }
}
