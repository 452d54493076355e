// Stand-in for Firebase com.google.firebase.crashlytics.FirebaseCrashlytics: reports go to the Android log (no Crashlytics backend here).
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * This stub holds the setting only in memory, while Crashlytics keeps it across app launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
        } else if (collectionEnabled) {
            Log.e(TAG, "non-fatal exception recorded", throwable);
        }
    }

    public void log(String message) {
        if (collectionEnabled) Log.i(TAG, message);
    }
}
