/*
 * Routes one argument to a GameWebviewActivity method chosen by kind.
 */
package com.ic.app;

import android.content.Context;

import kotlin.jvm.functions.Function1;

// Shared lambda class; kind selects which body runs.
public final class WebviewCallback implements Function1 {
    public final GameWebviewActivity activity;
    public final int kind;

    public WebviewCallback(GameWebviewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Kind 0 expects a Boolean for applyWindowFullScreen; any other kind expects a Context and
        // returns createRootView's result.
        switch (this.kind) {
            case 0:
                return GameWebviewActivity.applyWindowFullScreen(this.activity, ((Boolean) value).booleanValue());
            default:
                return GameWebviewActivity.createRootView(this.activity, (Context) value);
        }
    }
}
