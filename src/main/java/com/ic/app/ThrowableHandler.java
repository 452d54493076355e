package com.ic.app;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.functions.Function1;

import handler.CancelHandler;

// Shared lambda class; kind selects which body runs.
public final class ThrowableHandler implements Function3 {
    public final int kind;
    /**
     * The type depends on kind: MainActivity for 0, a Function1 for 1, CancelHandler for
     * anything else.
     */
    public final Object target;

    public ThrowableHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object first, Object second, Object third) {
        switch (this.kind) {
            case 0:
                return MainActivity.updateDownloadProgress((MainActivity) this.target, ((Float) first).floatValue(), (String) second, (String) third);
            // Kinds 1 and above ignore second and third and return Unit.
            case 1:
                ((Function1) this.target).invoke((Throwable) first);
                return Unit.INSTANCE;
            default:
                ((CancelHandler) this.target).cancel();
                return Unit.INSTANCE;
        }
    }
}
