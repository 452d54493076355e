/*
 * Adapts a Compose content lambda that takes a Composer and an Integer into a call on one of two
 * activities' recomposeWebViewScreen methods, forwarding the stored argument.
 */
package com.ic.app;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

// Shared lambda class; kind selects which body runs.
public final class ActivityCallback implements Function2 {
    public final androidx.activity.ComponentActivity activity;
    public final int argument;
    public final int kind;

    public ActivityCallback(androidx.activity.ComponentActivity activity, int argument, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.argument = argument;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object state, Object value) {
        int i = this.kind;
        // Both inputs are cast before the switch, so a non-Composer or non-Integer fails for
        // either kind. Kind 0 needs a GameWebviewActivity and any other kind a MainActivity, or
        // the cast throws ClassCastException.
        Composer contentState = (Composer) state;
        int intValue = ((Integer) value).intValue();
        switch (i) {
            case 0:
                return GameWebviewActivity.recomposeWebViewScreen((GameWebviewActivity) this.activity, this.argument, contentState, intValue);
            default:
                return MainActivity.recomposeWebViewScreen((MainActivity) this.activity, this.argument, contentState, intValue);
        }
    }
}
