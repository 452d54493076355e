/*
 * Defers one of two GameWebviewActivity actions until invoked, with the kind fixed by which
 * constructor is used.
 */
package com.ic.app;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

// Shared lambda class; kind selects which body runs.
public final class GameWebviewTask implements Function0 {
    public final GameWebviewActivity activity;
    public final MutableState argument;
    /**
     * Holds the second MutableState for kind 0 and a Context for kind 1; invoke casts it back, so
     * it must match the constructor that set the kind.
     */
    public final Object context;
    public final int kind;

    public GameWebviewTask(GameWebviewActivity gameWebviewActivity, MutableState firstState, MutableState secondState) {
        this.kind = 0;
        this.activity = gameWebviewActivity;
        this.argument = firstState;
        this.context = secondState;
    }

    public GameWebviewTask(Context context, GameWebviewActivity gameWebviewActivity, MutableState activityState) {
        this.kind = 1;
        this.context = context;
        this.activity = gameWebviewActivity;
        this.argument = activityState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 calls applyIntentUrlAndOrientation with both states; kind 1 calls
        // leaveGameOnBackWhileLoading with the Context first, then the activity and its state.
        switch (this.kind) {
            case 0:
                return GameWebviewActivity.applyIntentUrlAndOrientation(this.activity, this.argument, (MutableState) this.context);
            default:
                return GameWebviewActivity.leaveGameOnBackWhileLoading((Context) this.context, this.activity, this.argument);
        }
    }
}
