package com.ic.n999_036.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsUtils {

    /**
     * Records a caught exception, with the tag naming where it was caught.
     */
    @JvmStatic
    fun recordException(throwable: Throwable, tag: String) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log(tag)
        crashlytics.recordException(throwable)
    }
}
