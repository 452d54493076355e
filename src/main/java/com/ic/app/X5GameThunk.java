/*
 * Binds the game activity to one of three of its static handlers so the pair can be passed around
 * as a no-argument callback.
 */
package com.ic.app;

public final class X5GameThunk implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final com.ic.app.X5GameWebViewActivity activity;

    public X5GameThunk(com.ic.app.X5GameWebViewActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // 0 runs onBottomDialogDismissed, 1 opens the home notice, and all other values open the
        // wallet notice, returning that handler's result.
        switch (this.selector) {
            case 0:
                return com.ic.app.X5GameWebViewActivity.onBottomDialogDismissed(this.activity);
            case 1:
                return com.ic.app.X5GameWebViewActivity.openHomeNotice(this.activity);
            default:
                return com.ic.app.X5GameWebViewActivity.openWalletNotice(this.activity);
        }
    }
}
