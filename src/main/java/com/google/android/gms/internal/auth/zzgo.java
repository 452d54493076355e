package com.google.android.gms.internal.auth;

import text.TextHelper;

import java.util.Map;

/**
 * Map entry ordered by key alone; zza is the owning zzgu.
 */
final class zzgo implements Map.Entry, Comparable {

    final zzgu zza;
    private final Comparable zzb;
    private Object zzc;

    public zzgo(zzgu owner, Comparable key, Object value) {
        this.zza = owner;
        this.zzb = key;
        this.zzc = value;
    }

    private static final boolean zzb(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    public final int compareTo(Object other) {
        Comparable key = this.zzb;
        // other must be a zzgo, or this throws ClassCastException. A null key here throws
        // NullPointerException.
        return key.compareTo(((zzgo) other).zzb);
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) other;
        // Matches any Map.Entry with an equal key and value, null-safe on both.
        return zzb(this.zzb, entry.getKey()) && zzb(this.zzc, entry.getValue());
    }

    public final Object getKey() {
        return this.zzb;
    }

    public final Object getValue() {
        return this.zzc;
    }

    public final int hashCode() {
        Comparable key = this.zzb;
        // Key hash XOR value hash, with null counting as 0, so equal entries of any Map.Entry type
        // hash alike.
        int hashCode = key == null ? 0 : key.hashCode();
        Object value = this.zzc;
        return hashCode ^ (value != null ? value.hashCode() : 0);
    }

    public final Object setValue(Object value) {
        // Runs before the value changes, so if it throws the entry keeps its old value.
        zzgu.zzi(this.zza);
        Object previous = this.zzc;
        this.zzc = value;
        return previous;
    }

    public final String toString() {
        return TextHelper.concat(String.valueOf(this.zzb), "=", String.valueOf(this.zzc));
    }

    public final Comparable zza() {
        return this.zzb;
    }
}
