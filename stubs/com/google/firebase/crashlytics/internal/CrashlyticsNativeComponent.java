// Stand-in for Firebase Crashlytics com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent (NDK crash component).
package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public interface CrashlyticsNativeComponent {
    void prepareNativeSession(String sessionId, String generator, long startedAtSeconds, StaticSessionData sessionData);
}
