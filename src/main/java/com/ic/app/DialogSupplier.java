/*
 * Maps an integer kind to one parameterless static action and runs it on invoke, returning that
 * action's result. The targets span MainActivity, X5GameWebViewActivity, FloatingDrawer's default
 * clicks and the DNS, KC update and notice dialog helpers; the kind is the only state held.
 */
package com.ic.app;

import com.ic.game.ui.FloatingDrawer;
import com.ic.n999_036.update.DnsUpdateDialogKt;
import com.ic.n999_036.update.KCUpdateDialogKt;
import com.ic.n999_036.update.NoticeDialogKt;

import kotlin.jvm.functions.Function0;

// Shared lambda class; kind selects which body runs.
public final class DialogSupplier implements Function0 {
    /**
     * Selects the action: 0 through 28 each have their own case, and any other value, negative or
     * 29 and up, runs NoticeDialogKt.previewBackAction.
     */
    public final int kind;

    public DialogSupplier(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Cases are grouped by target class: 0-2 MainActivity, 3-4 X5GameWebViewActivity, 5-7
        // FloatingDrawer, 8-10 DnsUpdateDialogKt, 11-20 KCUpdateDialogKt, and 21-28 plus the
        // default NoticeDialogKt. Renumbering an existing case changes which action every caller
        // holding that number gets.
        switch (this.kind) {
            case 0:
                return MainActivity.doNothingOnLoad();
            case 1:
                return MainActivity.doNothing();
            case 2:
                return MainActivity.finishAllActivities();
            case 3:
                return X5GameWebViewActivity.emptyUnitAction();
            case 4:
                return X5GameWebViewActivity.loadStyleSetting();
            case 5:
                return FloatingDrawer.defaultHomeClick();
            case 6:
                return FloatingDrawer.defaultWalletClick();
            case 7:
                return FloatingDrawer.defaultDownClick();
            case 8:
                return DnsUpdateDialogKt.emptyCallback();
            case 9:
                return DnsUpdateDialogKt.doNothing();
            case 10:
                return DnsUpdateDialogKt.exitApp();
            case 11:
                return KCUpdateDialogKt.emptyDownloadingPreviewAction();
            case 12:
                return KCUpdateDialogKt.emptyForceUpdatePreviewAction();
            case 13:
                return KCUpdateDialogKt.emptyRedPreviewAction();
            case 14:
                return KCUpdateDialogKt.emptyRedPreviewInnerAction();
            case 15:
                return KCUpdateDialogKt.emptyBluePreviewInnerAction();
            case 16:
                return KCUpdateDialogKt.emptyBluePreviewAction();
            case 17:
                return KCUpdateDialogKt.emptyDownloadingPreviewInnerAction();
            case 18:
                return KCUpdateDialogKt.emptyCloseAction();
            case 19:
                return KCUpdateDialogKt.emptyDialogAction();
            case 20:
                return KCUpdateDialogKt.emptyForceUpdatePreviewInnerAction();
            case 21:
                return NoticeDialogKt.previewDismissAction();
            case 22:
                return NoticeDialogKt.bluePreviewDismissAction();
            case 23:
                return NoticeDialogKt.bluePreviewConfirmAction();
            case 24:
                return NoticeDialogKt.bluePreviewBackAction();
            case 25:
                return NoticeDialogKt.forceUpdatePreviewDismiss();
            case 26:
                return NoticeDialogKt.forceUpdatePreviewBackAction();
            case 27:
                return NoticeDialogKt.forceUpdatePreviewConfirmAction();
            case 28:
                return NoticeDialogKt.previewConfirmAction();
            default:
                return NoticeDialogKt.previewBackAction();
        }
    }
}
