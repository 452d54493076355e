/*
 * Turns a selector into a no-argument callback that runs one of six notice or wallet actions on
 * the game activity and its ComposeView.
 */
package com.ic.app;

import androidx.compose.ui.platform.ComposeView;

public final class NoticeDialogThunk implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final com.ic.app.X5GameWebViewActivity activity;
    /**
     * Despite its name, this holds a ComposeView, which is passed alongside the activity to every
     * action.
     */
    public final ComposeView state;

    public NoticeDialogThunk(com.ic.app.X5GameWebViewActivity activity, ComposeView state, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Values 0 to 2 reach HomeNoticeActions, and 3 and 4 reach WalletNoticeActions; 5 and
        // every value outside 0 to 4 fall to openRechargeDialog.
        switch (this.selector) {
            case 0:
                return com.ic.app.HomeNoticeActions.closeNoticeOnly(this.activity, this.state);
            case 1:
                return com.ic.app.HomeNoticeActions.closeNoticeOnSync(this.activity, this.state);
            case 2:
                return com.ic.app.HomeNoticeActions.returnToLobbyFromNotice(this.activity, this.state);
            case 3:
                return com.ic.app.WalletNoticeActions.returnToLobbyFromWallet(this.activity, this.state);
            case 4:
                return com.ic.app.WalletNoticeActions.closeWalletNotice(this.activity, this.state);
            default:
                return com.ic.app.WalletNoticeActions.openRechargeDialog(this.activity, this.state);
        }
    }
}
