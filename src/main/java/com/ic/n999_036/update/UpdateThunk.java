/*
 * Holds either a Context or an UpdateManager as owner and runs the matching helper when invoked.
 */
package com.ic.n999_036.update;

public final class UpdateThunk implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final java.lang.Object owner;

    public UpdateThunk(java.lang.Object owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Only 0 treats owner as a Context; any other value casts it to UpdateManager, which
        // throws ClassCastException if a Context was stored.
        switch (this.selector) {
            case 0:
                return com.ic.n999_036.update.DnsUpdateDialogKt.openOfficialUrl((android.content.Context) this.owner);
            default:
                return com.ic.n999_036.update.UpdateManager.createUpdateApkFile((com.ic.n999_036.update.UpdateManager) this.owner);
        }
    }
}
