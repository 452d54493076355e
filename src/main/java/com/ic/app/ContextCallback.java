/*
 * Adapts a DisposableEffectScope callback to one of two activity methods, picked by which
 * constructor built it. The first constructor sets kind 0 and stores a Context in argument3 for
 * GameWebviewActivity.attachPooledWebView; the second sets kind 1 and stores a third MutableState
 * there for MainActivity.registerUpdateDialogOpeners.
 */
package com.ic.app;

import android.content.Context;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.DisposableEffectScope;

import kotlin.jvm.functions.Function1;

// Shared lambda class; kind selects which body runs.
public final class ContextCallback implements Function1 {
    public final int kind;
    public final androidx.activity.ComponentActivity activity;
    public final MutableState argument1;
    public final MutableState argument2;
    /**
     * Typed as Object because it holds a Context for kind 0 and a MutableState for kind 1; invoke
     * casts it to match.
     */
    public final Object argument3;

    public ContextCallback(MutableState firstState, MutableState secondState, Context context, GameWebviewActivity gameWebviewActivity) {
        this.kind = 0;
        this.activity = gameWebviewActivity;
        this.argument3 = context;
        this.argument1 = firstState;
        this.argument2 = secondState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object scope) {
        int i = this.kind;
        DisposableEffectScope lifecycleState = (DisposableEffectScope) scope;
        switch (i) {
            case 0:
                return GameWebviewActivity.attachPooledWebView((GameWebviewActivity) this.activity, (Context) this.argument3, this.argument1, this.argument2, lifecycleState);
            default:
                // The argument order differs between branches: for kind 0 the Context comes before
                // the two states, for kind 1 the third state comes after them.
                return MainActivity.registerUpdateDialogOpeners((MainActivity) this.activity, this.argument1, this.argument2, (MutableState) this.argument3, lifecycleState);
        }
    }

    public ContextCallback(MainActivity mainActivity, MutableState firstState, MutableState secondState, MutableState thirdState) {
        this.kind = 1;
        this.activity = mainActivity;
        this.argument1 = firstState;
        this.argument2 = secondState;
        this.argument3 = thirdState;
    }
}
