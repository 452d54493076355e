// Stand-in for AgentWeb's com.just.agentweb.WebCreator: the web view and the layout that holds it.
package com.just.agentweb;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class WebCreator {
    private final WebView webView;
    private final FrameLayout webParentLayout;

    WebCreator(Context context) {
        webView = new WebView(context);
        webParentLayout = new FrameLayout(context);
    }

    public WebView getWebView() {
        return webView;
    }

    public FrameLayout getWebParentLayout() {
        return webParentLayout;
    }
}
