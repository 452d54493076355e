/*
 * Runs one of two activity actions as a Runnable, using two untyped captured arguments.
 */
package com.ic.app;

import com.ic.n999_036.update.UpdateInfo;

// Shared lambda class; kind selects which body runs.
public final class UpdateRunnable implements Runnable {
    public final int kind;
    public final Object argument1;
    public final Object argument2;

    public UpdateRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.argument1 = first;
        this.argument2 = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The argument roles swap by kind: kind 0 reads the GameWebviewActivity from argument1 and
        // the UpdateInfo from argument2, while any other kind reads the String from argument1 and
        // the MainActivity from argument2.
        switch (this.kind) {
            case 0:
                GameWebviewActivity.JSInterface.deliverUpdateInfo((GameWebviewActivity) this.argument1, (UpdateInfo) this.argument2);
                return;
            default:
                MainActivity.showLoadingAndLoadHost((MainActivity) this.argument2, (String) this.argument1);
        }
    }
}
