/*
 * Runs one of three MainActivity callbacks with a captured boolean when executed as a Runnable.
 */
package com.ic.app;

// Shared lambda class; kind selects which body runs.
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final boolean flag;

    public ActivityRunnable(MainActivity mainActivity, boolean flag, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.activity = mainActivity;
    }

    /**
     * Without an explicit kind the instance uses kind 2, which falls to the default branch and
     * calls markPageLoaded.
     */
    public ActivityRunnable(MainActivity mainActivity, boolean flag) {
        this.kind = 2;
        this.activity = mainActivity;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 and 1 pass flag to the two download-result handlers; any other value goes to
        // markPageLoaded.
        switch (this.kind) {
            case 0:
                MainActivity.showDownloadWithProgressResult(this.activity, this.flag);
                return;
            case 1:
                MainActivity.showDownloadResult(this.activity, this.flag);
                return;
            default:
                MainActivity.markPageLoaded(this.activity, this.flag);
        }
    }
}
