/*
 * Lets one Function2 class stand in for twelve composable preview functions spread over
 * KCUpdateDialogKt, NoticeDialogKt and UpdateDialogKt, taking a composer and an int as the
 * Function2 shape requires. Each instance is fixed to one target by selector. invoke only casts
 * its two arguments and forwards them after the captured flags.
 */
package com.ic.n999_036.update;

/**
 * Dispatches to the update and notice dialog preview functions, one per selector from 0 to 10,
 * plus a default. flags is passed through unchanged. composer must be a Composer and changed an Integer, or
 * the cast throws.
 */
public final class UpdateDialogDispatcher implements kotlin.jvm.functions.Function2 {
    /**
     * Fixed at construction: values 0 to 10 pick a named case, while 11, anything larger and all
     * negatives land on lightWhitePreviewWrapper.
     */
    public final int selector;
    /**
     * A captured integer sent as the first argument in every branch, ahead of the composer and the
     * changed value.
     */
    public final int flags;

    /**
     * Argument order is flags then selector, the reverse of the field assignments below.
     */
    public UpdateDialogDispatcher(int flags, int selector) {
        this.selector = selector;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Example: selector 3 with flags 5 calls KCUpdateDialogKt.downloadingStatePreview(5,
        // composer, changed), and invoke returns whatever that target returns.
        switch (this.selector) {
            case 0:
                return com.ic.n999_036.update.KCUpdateDialogKt.forceUpdateStatePreview(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 1:
                return com.ic.n999_036.update.KCUpdateDialogKt.redStylePreview(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 2:
                return com.ic.n999_036.update.KCUpdateDialogKt.blueStylePreview(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 3:
                return com.ic.n999_036.update.KCUpdateDialogKt.downloadingStatePreview(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 4:
                return com.ic.n999_036.update.NoticeDialogKt.bluePreviewContent(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 5:
                return com.ic.n999_036.update.NoticeDialogKt.forceUpdatePreviewContent(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 6:
                return com.ic.n999_036.update.NoticeDialogKt.previewContent(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 7:
                return com.ic.n999_036.update.UpdateDialogKt.forceUpdatePreviewWrapper(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 8:
                return com.ic.n999_036.update.UpdateDialogKt.darkBluePreviewWrapper(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 9:
                return com.ic.n999_036.update.UpdateDialogKt.downloadingPreviewWrapper(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            case 10:
                return com.ic.n999_036.update.UpdateDialogKt.blackPreviewWrapper(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
            default:
                return com.ic.n999_036.update.UpdateDialogKt.lightWhitePreviewWrapper(this.flags, (androidx.compose.runtime.Composer) composer, (Integer) changed);
        }
    }
}
