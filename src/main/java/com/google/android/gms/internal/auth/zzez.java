package com.google.android.gms.internal.auth;

/** Null checks and hashing shared by the lists. */
final class zzez {

    private zzez() {
    }

    static Object zze(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /** Hash of a long, as Long.hashCode computes it. */
    static int zzc(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
