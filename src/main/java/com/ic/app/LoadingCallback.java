/*
 * Adapts a Compose lambda that takes a Composer and an Integer into a full-screen loading render,
 * on MainActivity for kind 0 or on a LoadingManager for any other kind, passing the captured flag
 * and count.
 */
package com.ic.app;

import com.ic.n999_036.utils.LoadingManager;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

// Shared lambda class; kind selects which body runs.
public final class LoadingCallback implements Function2 {
    /**
     * Must be a MainActivity when kind is 0 and a LoadingManager otherwise, or invoke throws
     * ClassCastException.
     */
    public final Object target;
    public final int kind;
    public final boolean flag;
    public final int count;

    public LoadingCallback(Object target, boolean flag, int count, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.count = count;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object state, Object value) {
        int i = this.kind;
        Composer contentState = (Composer) state;
        int intValue = ((Integer) value).intValue();
        switch (i) {
            case 0:
                return MainActivity.recomposeFullScreenLoading((MainActivity) this.target, this.flag, this.count, contentState, intValue);
            default:
                return LoadingManager.renderFullScreenLoading((LoadingManager) this.target, this.flag, this.count, contentState, intValue);
        }
    }
}
