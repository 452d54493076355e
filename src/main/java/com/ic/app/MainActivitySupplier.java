/*
 * Defers one of six parameterless MainActivity actions on the captured activity, chosen by kind.
 */
package com.ic.app;

import kotlin.jvm.functions.Function0;

// Shared lambda class; kind selects which body runs.
public final class MainActivitySupplier implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainActivitySupplier(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0-2 act on the network error notice and 3-4 on the DNS update dialog; any other
        // value, including 5, calls onPageLoadCompleted.
        switch (this.kind) {
            case 0:
                return MainActivity.closeNetworkErrorNotice(this.activity);
            case 1:
                return MainActivity.retryReInit(this.activity);
            case 2:
                return MainActivity.cancelNetworkErrorNotice(this.activity);
            case 3:
                return MainActivity.closeDnsUpdateDialog(this.activity);
            case 4:
                return MainActivity.openOfficialSiteFromDnsDialog(this.activity);
            default:
                return MainActivity.onPageLoadCompleted(this.activity);
        }
    }
}
