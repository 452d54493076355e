/*
 * Turns a selector into a no-argument callback drawn from fourteen dialog functions or a fallback
 * in LoadingManager. No other state is captured, so two instances with the same selector behave
 * alike.
 */
package com.ic.n999_036.update;

public final class LoadingThunk implements kotlin.jvm.functions.Function0 {
    public final int selector;

    public LoadingThunk(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // 0 and 1 reach NoticeDialogKt, 2 and 3 reach ReInitDialogKt, and 4 to 13 reach
        // UpdateDialogKt; every other value reaches LoadingManager.unitNoOp, and each branch
        // returns the result unchanged.
        switch (this.selector) {
            case 0:
                return com.ic.n999_036.update.NoticeDialogKt.ignoreNoticeDismiss();
            case 1:
                return com.ic.n999_036.update.NoticeDialogKt.noticeDialogNoop();
            case 2:
                return com.ic.n999_036.update.ReInitDialogKt.emptyCallback();
            case 3:
                return com.ic.n999_036.update.ReInitDialogKt.emptyClickAction();
            case 4:
                return com.ic.n999_036.update.UpdateDialogKt.downloadingPreviewNoOpDismiss();
            case 5:
                return com.ic.n999_036.update.UpdateDialogKt.forceUpdatePreviewNoOpConfirm();
            case 6:
                return com.ic.n999_036.update.UpdateDialogKt.darkBluePreviewNoOpDismiss();
            case 7:
                return com.ic.n999_036.update.UpdateDialogKt.darkBluePreviewNoOpConfirm();
            case 8:
                return com.ic.n999_036.update.UpdateDialogKt.downloadingPreviewNoOpConfirm();
            case 9:
                return com.ic.n999_036.update.UpdateDialogKt.blackPreviewNoOpDismiss();
            case 10:
                return com.ic.n999_036.update.UpdateDialogKt.blackPreviewNoOpConfirm();
            case 11:
                return com.ic.n999_036.update.UpdateDialogKt.lightWhitePreviewNoOpDismiss();
            case 12:
                return com.ic.n999_036.update.UpdateDialogKt.lightWhitePreviewNoOpConfirm();
            // Dismiss and confirm pairs are not adjacent: forceUpdatePreviewNoOpConfirm is 5 but
            // its dismiss counterpart is 13, so check this table before reusing a number.
            case 13:
                return com.ic.n999_036.update.UpdateDialogKt.forceUpdatePreviewNoOpDismiss();
            default:
                return com.ic.n999_036.utils.LoadingManager.unitNoOp();
        }
    }
}
