package com.google.android.gms.internal.auth;

import state.StringFormat;

import java.util.Arrays;
import java.util.RandomAccess;

/**
 * Object list backed by an array; only the first zzc slots are elements.
 */
final class zzgf extends AbstractProtobufList implements RandomAccess {

    private static final zzgf zza;
    private Object[] zzb;
    private int zzc;

    static {
        // Shared empty instance with a zero-length array. makeImmutable() is run on it at class
        // initialisation, and zze() always returns this same instance.
        zzgf emptyList = new zzgf(new Object[0], 0);
        zza = emptyList;
        emptyList.makeImmutable();
    }

    public zzgf() {
        this(new Object[10], 0);
    }

    private zzgf(Object[] values, int size) {
        this.zzb = values;
        this.zzc = size;
    }

    public final boolean add(Object element) {
        // Any element is stored as given, null included; there is no type check.
        ensureIsMutable();
        int size = this.zzc;
        Object[] values = this.zzb;
        // When full, capacity grows to size * 3 / 2 + 1, e.g. 10 to 16, or 0 to 1.
        if (size == values.length) {
            this.zzb = Arrays.copyOf(values, ((size * 3) / 2) + 1);
        }
        Object[] target = this.zzb;
        int index = this.zzc;
        this.zzc = index + 1;
        target[index] = element;
        this.modCount++;
        return true;
    }

    public final void add(int i, Object element) {
        ensureIsMutable();
        if (i < 0 || i > this.zzc) {
            throw new IndexOutOfBoundsException(zzf(i));
        }
        Object[] values = this.zzb;
        int length = values.length;
        int size = this.zzc;
        // Same growth as append, copying around slot i so that it is left open.
        if (length <= size) {
            Object[] grown = new Object[((size * 3) / 2) + 1];
            System.arraycopy(values, 0, grown, 0, i);
            System.arraycopy(this.zzb, i, grown, i + 1, this.zzc - i);
            this.zzb = grown;
        } else {
            System.arraycopy(values, i, values, i + 1, size - i);
        }
        this.zzb[i] = element;
        this.zzc++;
        this.modCount++;
    }

    public static zzgf zze() {
        return zza;
    }

    private final String zzf(int i) {
        return StringFormat.format(i, "Index:", ", Size:", this.zzc);
    }

    private final void zzg(int i) {
        if (i < 0 || i >= this.zzc) {
            throw new IndexOutOfBoundsException(zzf(i));
        }
    }

    public final Object get(int i) {
        zzg(i);
        return this.zzb[i];
    }

    public final Object remove(int i) {
        ensureIsMutable();
        zzg(i);
        Object[] values = this.zzb;
        Object removed = values[i];
        int size = this.zzc;
        if (i < size - 1) {
            System.arraycopy(values, i + 1, values, i, size - i - 1);
        }
        this.zzc--;
        this.modCount++;
        return removed;
    }

    public final Object set(int i, Object element) {
        ensureIsMutable();
        zzg(i);
        Object[] values = this.zzb;
        Object previous = values[i];
        values[i] = element;
        this.modCount++;
        return previous;
    }

    public final int size() {
        return this.zzc;
    }

    /**
     * The copy gets a new array but holds the same element references as this list. A capacity
     * below the size throws IllegalArgumentException.
     */
    public final ProtobufList mutableCopyWithCapacity(int capacity) {
        if (capacity >= this.zzc) {
            return new zzgf(Arrays.copyOf(this.zzb, capacity), this.zzc);
        }
        throw new IllegalArgumentException();
    }
}
