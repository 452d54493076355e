/*
 * Two-purpose callback whose constructor overload fixes the selector, so the type stored in data
 * always matches the cast made in invoke.
 */
package com.ic.n999_036.update;

public final class UpdateInfoThunk implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final kotlin.jvm.functions.Function0 callback;
    /**
     * Holds an UpdateInfo when selector is 0 and a MutableState when selector is 1.
     */
    public final java.lang.Object data;

    public UpdateInfoThunk(com.ic.n999_036.update.UpdateInfo updateInfo, kotlin.jvm.functions.Function0 callback) {
        this.selector = 0;
        this.callback = callback;
        this.data = updateInfo;
    }

    public UpdateInfoThunk(kotlin.jvm.functions.Function0 callback, androidx.compose.runtime.MutableState alreadyRunning) {
        this.selector = 1;
        this.callback = callback;
        this.data = alreadyRunning;
    }

    @Override
    public final Object invoke() {
        // Selector 1 reaches this branch, which passes callback first and the state second, the
        // reverse of the order in case 0.
        switch (this.selector) {
            case 0:
                return com.ic.n999_036.update.KCUpdateDialogKt.dismissUnlessForced((com.ic.n999_036.update.UpdateInfo) this.data, this.callback);
            default:
                return com.ic.n999_036.update.ReInitDialogKt.invokeIfNotLoading(this.callback, (androidx.compose.runtime.MutableState) this.data);
        }
    }
}
