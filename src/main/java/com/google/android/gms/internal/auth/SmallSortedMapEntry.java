/*
 * Holds one key-value pair for a SmallSortedMap, ordering entries by key alone through compareTo
 * while comparing and hashing as a Map.Entry by both key and value. Value changes go through
 * setValue, which has SmallSortedMap.checkMutable inspect the owning map before anything is
 * written.
 */
package com.google.android.gms.internal.auth;

import text.TextHelper;

import java.util.Map;

/**
 * Map entry ordered by key alone; owner is the SmallSortedMap that holds it.
 */
final class SmallSortedMapEntry implements Map.Entry, Comparable {

    final SmallSortedMap owner;
    private final Comparable key;
    private Object value;

    public SmallSortedMapEntry(SmallSortedMap owner, Comparable key, Object value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null.
     */
    private static final boolean equals(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    public final int compareTo(Object other) {
        Comparable key = this.key;
        // other must be a SmallSortedMapEntry, or this throws ClassCastException. A null key here
        // throws NullPointerException.
        return key.compareTo(((SmallSortedMapEntry) other).key);
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Any Map.Entry with an equal key and value counts as equal, not only entries of this
        // class.
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) other;
        return equals(this.key, entry.getKey()) && equals(this.value, entry.getValue());
    }

    public final Object getKey() {
        return this.key;
    }

    public final Object getValue() {
        return this.value;
    }

    public final int hashCode() {
        Comparable key = this.key;
        // XOR of the key and value hashes, with 0 for null, which is what the Map.Entry contract
        // asks of hashCode.
        int hashCode = key == null ? 0 : key.hashCode();
        Object value = this.value;
        return hashCode ^ (value != null ? value.hashCode() : 0);
    }

    public final Object setValue(Object value) {
        SmallSortedMap.checkMutable(this.owner);
        Object previous = this.value;
        this.value = value;
        return previous;
    }

    public final String toString() {
        // String.valueOf prints a null key or value as null instead of throwing.
        return TextHelper.concat(String.valueOf(this.key), "=", String.valueOf(this.value));
    }

    public final Comparable getComparableKey() {
        return this.key;
    }
}
