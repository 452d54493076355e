/*
 * Wraps one of two MainActivity update-download handlers as a no-argument callback, holding the
 * context, activity and Compose state it passes to them.
 */
package com.ic.app;

public final class MainActivityThunk implements kotlin.jvm.functions.Function0 {
    // Chooses which MainActivity handler this instance runs
    public final int selector;
    public final com.ic.app.MainActivity activity;
    public final androidx.compose.runtime.MutableState state;
    public final android.content.Context context;

    public MainActivityThunk(android.content.Context context, com.ic.app.MainActivity activity, androidx.compose.runtime.MutableState state, int selector) {
        this.selector = selector;
        this.context = context;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Only 0 picks the plain download handler; any other selector, including negatives, picks
        // the progress variant, and both receive the same three captured values.
        switch (this.selector) {
            case 0:
                return com.ic.app.MainActivity.handleUpdateDownloadClick(this.context, this.activity, this.state);
            default:
                return com.ic.app.MainActivity.handleUpdateDownloadWithProgressClick(this.context, this.activity, this.state);
        }
    }
}
