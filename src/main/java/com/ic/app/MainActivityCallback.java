/*
 * Routes a single argument to one of five MainActivity methods chosen by kind, always passing the
 * captured activity first.
 */
package com.ic.app;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;

import kotlin.jvm.functions.Function1;

// Shared lambda class; kind selects which body runs.
public final class MainActivityCallback implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The argument's type depends on kind: Context for 0, Boolean for 1 and the default,
        // DisposableEffectScope for 2 and String for 3. A null where a Boolean is expected throws
        // NullPointerException on unboxing.
        switch (this.kind) {
            case 0:
                return MainActivity.provideRootView(this.activity, (Context) value);
            case 1:
                return MainActivity.onDownloadResultReceived(this.activity, ((Boolean) value).booleanValue());
            case 2:
                return MainActivity.destroyAgentWebOnDispose(this.activity, (DisposableEffectScope) value);
            case 3:
                return MainActivity.loadUrlInWebView(this.activity, (String) value);
            default:
                return MainActivity.onDownloadWithProgressResultReceived(this.activity, ((Boolean) value).booleanValue());
        }
    }
}
