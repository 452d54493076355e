/*
 * Wraps a captured no-argument action in one of eight dialog helpers, giving each dialog callback
 * the same Function0 shape while the chosen helper receives the action itself.
 */
package com.ic.n999_036.update;

public final class UpdateDialogThunk implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final kotlin.jvm.functions.Function0 action;

    /**
     * Unlike the other selector-based wrappers here, selector comes first in this constructor,
     * before the action.
     */
    public UpdateDialogThunk(int selector, kotlin.jvm.functions.Function0 action) {
        this.selector = selector;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        // 0 to 6 each pick a named helper; 7 and every other value go to
        // ReInitDialogKt.invokeIfPresent, and the same action object is passed in every case.
        switch (this.selector) {
            case 0:
                return com.ic.n999_036.update.UpdateDialogCallbackKt.invokeCallback(this.action);
            case 1:
                return com.ic.n999_036.update.DnsUpdateDialogKt.runAction(this.action);
            case 2:
                return com.ic.n999_036.update.KCUpdateDialogKt.invokeConfirmAction(this.action);
            case 3:
                return com.ic.n999_036.update.KCUpdateDialogKt.invokeDialogAction(this.action);
            case 4:
                return com.ic.n999_036.update.NoticeDialogKt.invokeDismissAction(this.action);
            case 5:
                return com.ic.n999_036.update.NoticeDialogKt.invokeConfirmAction(this.action);
            case 6:
                return com.ic.n999_036.update.NoticeDialogKt.invokeBackAction(this.action);
            default:
                return com.ic.n999_036.update.ReInitDialogKt.invokeIfPresent(this.action);
        }
    }
}
