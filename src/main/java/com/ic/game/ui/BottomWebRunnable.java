/*
 * Packs a BottomWebDialog and a choice of two closing routines into a Runnable, so the close can
 * be handed off and run later.
 */
package com.ic.game.ui;

public final class BottomWebRunnable implements java.lang.Runnable {
    public final int selector;
    public final com.ic.game.ui.BottomWebDialog dialog;

    public BottomWebRunnable(com.ic.game.ui.BottomWebDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Selector 0 calls removeAndDismiss; any other value calls the static dismissDialog on the
        // dialog's JSInterface type.
        switch (this.selector) {
            case 0:
                com.ic.game.ui.BottomWebDialog.removeAndDismiss(this.dialog);
                break;
            default:
                com.ic.game.ui.BottomWebDialog.JSInterface.dismissDialog(this.dialog);
                break;
        }
    }
}
