package com.ic.app.web;

import com.tencent.smtt.sdk.ValueCallback;

public final class WebValueCallback implements ValueCallback {

    @Override
    public final void onReceiveValue(Object o) {
        // A value that is not a String throws ClassCastException here.
        X5WebViewClient.handleReceivedValue((String) o);
    }
}
