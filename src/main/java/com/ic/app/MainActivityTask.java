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
        // Both branches take the same activity and two states. Kind 0 dismisses the IC update
        // dialog, and any other kind the KC update dialog.
        switch (this.kind) {
            case 0:
                return MainActivity.dismissIcUpdateDialog(this.activity, this.argument1, this.argument2);
            default:
                return MainActivity.dismissKcUpdateDialog(this.activity, this.argument1, this.argument2);
        }
    }
}
