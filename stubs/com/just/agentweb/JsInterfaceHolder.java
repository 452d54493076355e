// Stand-in for AgentWeb's com.just.agentweb.JsInterfaceHolder: adds JavaScript interfaces to the web view.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public final class JsInterfaceHolder {
    private final WebView webView;

    JsInterfaceHolder(WebView webView) {
        this.webView = webView;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        if (object != null) webView.addJavascriptInterface(object, name);
        return this;
    }
}
