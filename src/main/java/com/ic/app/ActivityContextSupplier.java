/*
 * Defers one of two MainActivity actions, each taking the captured activity and Context, until the
 * function is invoked.
 */
package com.ic.app;

import android.content.Context;

import kotlin.jvm.functions.Function0;

// Shared lambda class; kind selects which body runs.
public final class ActivityContextSupplier implements Function0 {
    public final Context context;
    public final MainActivity activity;
    public final int kind;

    public ActivityContextSupplier(MainActivity mainActivity, Context context, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        MainActivity activity = this.activity;
        Context context = this.context;
        // Kind 0 calls loadHostAfterReInit; any other kind calls showNetworkErrorNotice, both with
        // the same activity and context.
        switch (i) {
            case 0:
                return MainActivity.loadHostAfterReInit(activity, context);
            default:
                return MainActivity.showNetworkErrorNotice(activity, context);
        }
    }
}
