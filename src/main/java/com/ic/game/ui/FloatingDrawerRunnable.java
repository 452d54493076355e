/*
 * Wraps a FloatingDrawer and one of two state changes in a Runnable, so either change can be
 * queued and run later.
 */
package com.ic.game.ui;

public final class FloatingDrawerRunnable implements java.lang.Runnable {
    public final int selector;
    public final com.ic.game.ui.FloatingDrawer drawer;

    public FloatingDrawerRunnable(com.ic.game.ui.FloatingDrawer drawer, int selector) {
        this.selector = selector;
        this.drawer = drawer;
    }

    @Override
    public final void run() {
        // 0 shows the collapsed button; every other value, including negatives, clears the
        // dragging state.
        switch (this.selector) {
            case 0:
                com.ic.game.ui.FloatingDrawer.showCollapsedButton(this.drawer);
                break;
            default:
                com.ic.game.ui.FloatingDrawer.clearDragging(this.drawer);
                break;
        }
    }
}
