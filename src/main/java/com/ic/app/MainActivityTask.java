package com.ic.app;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

// Shared lambda class; kind selects which body runs.
public final class MainActivityTask implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final MutableState argument1, argument2;

    public MainActivityTask(MainActivity mainActivity, MutableState firstState, MutableState secondState, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.argument1 = firstState;
        this.argument2 = secondState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Both branches take the same activity and two states. Kind 0 picks one
        // registerUpdateDialogs inner lambda, and any other kind picks the other.
        switch (this.kind) {
            case 0:
                return MainActivity.registerUpdateDialogs$lambda$29$lambda$26(this.activity, this.argument1, this.argument2);
            default:
                return MainActivity.registerUpdateDialogs$lambda$29$lambda$28(this.activity, this.argument1, this.argument2);
        }
    }
}
