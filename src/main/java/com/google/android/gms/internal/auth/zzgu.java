package com.google.android.gms.internal.auth;

/** Owner of zzgo entries; once made immutable its entries refuse new values. */
class zzgu {

    private boolean zzd;

    final void zza() {
        this.zzd = true;
    }

    static void zzi(zzgu map) {
        if (map.zzd) {
            throw new UnsupportedOperationException();
        }
    }
}
