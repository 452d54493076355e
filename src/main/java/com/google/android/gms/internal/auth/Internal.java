package com.google.android.gms.internal.auth;

/** Null checks and hashing shared by the lists. */
final class Internal {

    private Internal() {
    }

    static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /** Hash of a long, as Long.hashCode computes it. */
    static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
