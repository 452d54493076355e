// Stand-in for AgentWeb (com.just.agentweb.AgentWeb and its builder chain): an android.webkit.WebView placed in a parent with an indicator and a main-frame error view.
package com.just.agentweb;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class AgentWeb {
    private final WebCreator webCreator;
    private final JsInterfaceHolder jsInterfaceHolder;
    private final WebLifeCycle webLifeCycle;
    final DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    private final FrameLayout errorContainer;
    private ProgressBar indicator;

    private AgentWeb(AgentBuilder b) {
        webCreator = new WebCreator(b.activity);
        jsInterfaceHolder = new JsInterfaceHolder(webCreator.getWebView());
        webLifeCycle = new WebLifeCycle(webCreator.getWebView());
        openOtherPageWays = b.openOtherPageWays;
        FrameLayout parent = webCreator.getWebParentLayout();
        parent.addView(webCreator.getWebView(), new FrameLayout.LayoutParams(-1, -1));

        errorContainer = new FrameLayout(b.activity);
        int id = b.activity.getResources().getIdentifier("mainframe_error_container_id", "id", b.activity.getPackageName());
        errorContainer.setId(id != 0 ? id : View.generateViewId());
        errorContainer.setVisibility(View.GONE);
        if (b.errorView != null) errorContainer.addView(b.errorView, new FrameLayout.LayoutParams(-1, -1));
        parent.addView(errorContainer, new FrameLayout.LayoutParams(-1, -1));

        if (b.indicator) {
            indicator = new ProgressBar(b.activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setVisibility(View.GONE);
            parent.addView(indicator, new FrameLayout.LayoutParams(-1, (int) (3 * b.activity.getResources().getDisplayMetrics().density)));
        }
        b.parent.addView(parent, b.layoutParams != null ? b.layoutParams : new ViewGroup.LayoutParams(-1, -1));

        WebViewClient client = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        client.agentWeb = this;
        webCreator.getWebView().setWebViewClient(client);
        WebChromeClient chrome = b.webChromeClient != null ? b.webChromeClient : new WebChromeClient();
        chrome.agentWeb = this;
        webCreator.getWebView().setWebChromeClient(chrome);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public void destroy() {
        webLifeCycle.onDestroy();
    }

    void showMainFrameError(boolean show) {
        errorContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void setProgress(int progress) {
        if (indicator == null) return;
        indicator.setProgress(progress);
        indicator.setVisibility(progress >= 0 && progress < 100 ? View.VISIBLE : View.GONE);
    }

    /** One builder for the whole with(...)...createAgentWeb() chain. */
    public static final class AgentBuilder {
        final Activity activity;
        ViewGroup parent;
        ViewGroup.LayoutParams layoutParams;
        boolean indicator = true;
        WebChromeClient webChromeClient;
        WebViewClient webViewClient;
        View errorView;
        DefaultWebClient.OpenOtherPageWays openOtherPageWays;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.layoutParams = lp;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public AgentBuilder closeIndicator() {
            indicator = false;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(View view) {
            errorView = view;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Does nothing here, since the constructor already set everything up; in AgentWeb, ready()
         * does the setup, and go() calls it first when it was skipped.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb get() {
            return agentWeb;
        }

        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) agentWeb.webCreator.getWebView().loadUrl(url);
            return agentWeb;
        }
    }
}
