/*
 * Shares one OnTouchListener class between two FloatingDrawer touch handlers and the game
 * activity's lobby handler, choosing among them by selector.
 */
package com.ic.game.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class TouchListenerDispatcher implements android.view.View.OnTouchListener {
    public final int selector;
    /**
     * Must be a FloatingDrawer when selector is 0 or 1 and the game activity otherwise, or the
     * cast in onTouch throws ClassCastException.
     */
    public final KeyEvent.Callback target;

    public TouchListenerDispatcher(KeyEvent.Callback target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The handler's boolean is returned straight to the view system as the answer to whether
        // the touch was consumed.
        switch (this.selector) {
            case 0:
                return com.ic.game.ui.FloatingDrawer.onExpandedTouch((com.ic.game.ui.FloatingDrawer) this.target, v, event);
            case 1:
                return com.ic.game.ui.FloatingDrawer.onCollapsedTouch((com.ic.game.ui.FloatingDrawer) this.target, v, event);
            default:
                return com.ic.app.X5GameWebViewActivity.onLobbyTouch((com.ic.app.X5GameWebViewActivity) this.target, v, event);
        }
    }
}
