package com.google.android.gms.internal.auth;

import java.util.AbstractList;

/**
 * Base of the array-backed lists: a list is mutable until makeImmutable() is called, and every
 * change first calls ensureIsMutable().
 */
abstract class AbstractProtobufList extends AbstractList implements ProtobufList {

    private boolean isMutable = true;

    /** Throws UnsupportedOperationException once the list was made immutable. */
    protected final void ensureIsMutable() {
        if (!this.isMutable) {
            throw new UnsupportedOperationException();
        }
    }

    /** Makes the list immutable; there is no way back. */
    public final void makeImmutable() {
        this.isMutable = false;
    }
}
