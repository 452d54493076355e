// Stand-in for the listener of Xiaomi's GetApps install referrer (com.miui.referrer:homereferrer, not served): AppsFlyer's
// Xiaomi callback implements it, and the JVM's verifier needs the type to load AppsFlyer. Xiaomi's client stays absent,
// so AppsFlyer finds no GetApps store and skips that referrer, as on a phone without it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
