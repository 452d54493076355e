package com.google.android.gms.internal.auth;

/** Owner of SmallSortedMapEntry instances; once made immutable its entries refuse new values. */
class SmallSortedMap {

    private boolean isImmutable;

    final void makeImmutable() {
        this.isImmutable = true;
    }

    static void checkMutable(SmallSortedMap map) {
        if (map.isImmutable) {
            throw new UnsupportedOperationException();
        }
    }
}
