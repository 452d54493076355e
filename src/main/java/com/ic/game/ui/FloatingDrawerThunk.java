/*
 * Exposes three FloatingDrawer click handlers as no-argument callbacks, each bound to the same
 * drawer instance.
 */
package com.ic.game.ui;

public final class FloatingDrawerThunk implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final com.ic.game.ui.FloatingDrawer drawer;

    public FloatingDrawerThunk(com.ic.game.ui.FloatingDrawer drawer, int selector) {
        this.selector = selector;
        this.drawer = drawer;
    }

    @Override
    public final Object invoke() {
        // 0 runs onDownClickIfIdle, 1 runs onHomeClickIfIdle, and any other value runs
        // onWalletClicked, each returning that handler's result unchanged.
        switch (this.selector) {
            case 0:
                return com.ic.game.ui.FloatingDrawer.onDownClickIfIdle(this.drawer);
            case 1:
                return com.ic.game.ui.FloatingDrawer.onHomeClickIfIdle(this.drawer);
            default:
                return com.ic.game.ui.FloatingDrawer.onWalletClicked(this.drawer);
        }
    }
}
