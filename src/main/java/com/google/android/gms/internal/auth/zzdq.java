package com.google.android.gms.internal.auth;

import java.util.AbstractList;

/**
 * Base of the array-backed lists: a list is mutable until zzb() is called, and every change
 * first calls zza().
 */
abstract class zzdq extends AbstractList implements zzey {

    private boolean zza = true;

    /** Throws UnsupportedOperationException once the list was made immutable. */
    protected final void zza() {
        if (!this.zza) {
            throw new UnsupportedOperationException();
        }
    }

    /** Makes the list immutable; there is no way back. */
    public final void zzb() {
        this.zza = false;
    }
}
