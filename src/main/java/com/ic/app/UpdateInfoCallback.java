package com.ic.app;

import com.ic.n999_036.update.UpdateInfo;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

// Shared lambda class; kind selects which body runs.
public final class UpdateInfoCallback implements Function1 {
    public final int kind;
    public final MutableState argument1;
    public final MutableState argument2;

    public UpdateInfoCallback(MutableState firstState, MutableState secondState, int kind) {
        this.kind = kind;
        this.argument1 = firstState;
        this.argument2 = secondState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object info) {
        int i = this.kind;
        UpdateInfo updateInfo = (UpdateInfo) info;
        // Kind 0 goes to GameWebviewActivity, kind 1 to MainActivity's IC update dialog, and
        // every other kind to its KC update dialog. info must be an UpdateInfo.
        switch (i) {
            case 0:
                return GameWebviewActivity.openUpdateDialog(this.argument1, this.argument2, updateInfo);
            case 1:
                return MainActivity.openIcUpdateDialog(this.argument1, this.argument2, updateInfo);
            default:
                return MainActivity.openKcUpdateDialog(this.argument1, this.argument2, updateInfo);
        }
    }
}
