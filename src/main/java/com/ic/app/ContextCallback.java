package com.ic.app;

import android.content.Context;

import state.ActivityState;
import state.LifecycleState;

import kotlin.jvm.functions.Function1;

// Shared lambda class; kind selects which body runs.
public final class ContextCallback implements Function1 {
    public final int kind;
    public final androidx.activity.p activity;
    public final ActivityState argument1;
    public final ActivityState argument2;
    /**
     * Holds a Context for kind 0 and an ActivityState for kind 1. Each constructor fixes kind, so
     * argument3 always matches the cast in invoke.
     */
    public final Object argument3;

    /**
     * The parameter order differs from the field order: the context comes third here and the
     * activity last.
     */
    public ContextCallback(ActivityState firstState, ActivityState secondState, Context context, GameWebviewActivity gameWebviewActivity) {
        this.kind = 0;
        this.activity = gameWebviewActivity;
        this.argument3 = context;
        this.argument1 = firstState;
        this.argument2 = secondState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object scope) {
        int i = this.kind;
        LifecycleState lifecycleState = (LifecycleState) scope;
        switch (i) {
            case 0:
                return GameWebviewActivity.createWebViewEffect$lambda$15((GameWebviewActivity) this.activity, (Context) this.argument3, this.argument1, this.argument2, lifecycleState);
            default:
                return MainActivity.registerUpdateDialogs$lambda$29((MainActivity) this.activity, this.argument1, this.argument2, (ActivityState) this.argument3, lifecycleState);
        }
    }

    public ContextCallback(MainActivity mainActivity, ActivityState firstState, ActivityState secondState, ActivityState thirdState) {
        this.kind = 1;
        this.activity = mainActivity;
        this.argument1 = firstState;
        this.argument2 = secondState;
        this.argument3 = thirdState;
    }
}
