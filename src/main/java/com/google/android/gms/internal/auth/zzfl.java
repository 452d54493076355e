package com.google.android.gms.internal.auth;

import state.StringFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

/**
 * List of primitive longs backed by an array. Only the first zzc slots of zzb hold elements, and
 * zzb.length is the capacity.
 */
final class zzfl extends AbstractProtobufList
        implements RandomAccess, ProtobufList, PrimitiveNonBoxingCollection {

    private static final zzfl zza;
    private long[] zzb;
    private int zzc;

    static {
        // Shared empty instance with a zero-length backing array; makeImmutable() is run on it
        // during class initialisation. A first insert into a zero-capacity list grows it to 1 slot.
        zzfl emptyList = new zzfl(new long[0], 0);
        zza = emptyList;
        emptyList.makeImmutable();
    }

    public zzfl() {
        // Default capacity is 10 slots.
        this(new long[10], 0);
    }

    private zzfl(long[] values, int size) {
        this.zzb = values;
        this.zzc = size;
    }

    public final void add(int i, Object element) {
        // The cast comes before ensureIsMutable(), so a non-Long element fails with
        // ClassCastException before anything else runs.
        long longValue = ((Long) element).longValue();
        ensureIsMutable();
        // i may equal the size, which means append at the end.
        if (i < 0 || i > this.zzc) {
            throw new IndexOutOfBoundsException(zzf(i));
        }
        long[] values = this.zzb;
        int length = values.length;
        int size = this.zzc;
        // Growth is about 1.5x plus one, e.g. 10 slots become 16. The two copies leave slot i open
        // in the new array.
        if (length <= size) {
            long[] grown = new long[((size * 3) / 2) + 1];
            System.arraycopy(values, 0, grown, 0, i);
            System.arraycopy(this.zzb, i, grown, i + 1, this.zzc - i);
            this.zzb = grown;
        } else {
            // There is spare room, so the tail shifts one slot right within the same array.
            System.arraycopy(values, i, values, i + 1, size - i);
        }
        this.zzb[i] = longValue;
        this.zzc++;
        this.modCount++;
    }

    public final boolean add(Object element) {
        zze(((Long) element).longValue());
        return true;
    }

    public final boolean addAll(Collection collection) {
        ensureIsMutable();
        Internal.checkNotNull(collection);
        // Only another zzfl takes the array-copy path; other collections go through the inherited
        // add-per-element route.
        if (!(collection instanceof zzfl)) {
            return super.addAll(collection);
        }
        zzfl other = (zzfl) collection;
        int otherSize = other.zzc;
        if (otherSize == 0) {
            return false;
        }
        int size = this.zzc;
        // Checked before adding so that size + otherSize cannot wrap negative.
        if (Integer.MAX_VALUE - size < otherSize) {
            throw new OutOfMemoryError();
        }
        int newSize = size + otherSize;
        long[] values = this.zzb;
        // Grows to exactly newSize with no spare room, e.g. 3 plus 4 elements gives 7 slots.
        if (newSize > values.length) {
            this.zzb = Arrays.copyOf(values, newSize);
        }
        System.arraycopy(other.zzb, 0, this.zzb, this.zzc, other.zzc);
        this.zzc = newSize;
        this.modCount++;
        return true;
    }

    public final boolean contains(Object element) {
        return indexOf(element) != -1;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only the first zzc slots are compared, since capacity beyond the size holds no elements.
        if (!(other instanceof zzfl)) {
            return super.equals(other);
        }
        zzfl otherList = (zzfl) other;
        if (this.zzc != otherList.zzc) {
            return false;
        }
        long[] otherValues = otherList.zzb;
        for (int i = 0; i < this.zzc; i++) {
            if (this.zzb[i] != otherValues[i]) {
                return false;
            }
        }
        return true;
    }

    public final Object get(int i) {
        zzg(i);
        return Long.valueOf(this.zzb[i]);
    }

    public final int hashCode() {
        // Starts at 1 and folds in each element with a multiplier of 31; an empty list hashes to
        // 1.
        int hash = 1;
        for (int i = 0; i < this.zzc; i++) {
            hash = (hash * 31) + Internal.hashLong(this.zzb[i]);
        }
        return hash;
    }

    public final int indexOf(Object element) {
        // Only a Long matches, so an Integer 5 is not found even when 5L is stored.
        if (!(element instanceof Long)) {
            return -1;
        }
        long longValue = ((Long) element).longValue();
        int size = this.zzc;
        for (int i = 0; i < size; i++) {
            if (this.zzb[i] == longValue) {
                return i;
            }
        }
        return -1;
    }

    public final Object remove(int i) {
        ensureIsMutable();
        zzg(i);
        long[] values = this.zzb;
        long removed = values[i];
        int size = this.zzc;
        // Removing the last element needs no shift; only the count drops.
        if (i < size - 1) {
            System.arraycopy(values, i + 1, values, i, size - i - 1);
        }
        this.zzc--;
        this.modCount++;
        return Long.valueOf(removed);
    }

    public final void removeRange(int fromIndex, int toIndex) {
        ensureIsMutable();
        // Example: size 5, range [1,3) moves elements 3 and 4 down to slots 1 and 2, leaving size
        // 3.
        if (toIndex >= fromIndex) {
            long[] values = this.zzb;
            System.arraycopy(values, toIndex, values, fromIndex, this.zzc - toIndex);
            this.zzc -= toIndex - fromIndex;
            this.modCount++;
            return;
        }
        throw new IndexOutOfBoundsException("toIndex < fromIndex");
    }

    public final Object set(int i, Object element) {
        long longValue = ((Long) element).longValue();
        ensureIsMutable();
        zzg(i);
        long[] values = this.zzb;
        long previous = values[i];
        values[i] = longValue;
        return Long.valueOf(previous);
    }

    public final int size() {
        return this.zzc;
    }

    /**
     * Returns a new list holding a copy of the elements with the given capacity. A capacity below
     * the current size throws IllegalArgumentException.
     */
    public final ProtobufList mutableCopyWithCapacity(int capacity) {
        if (capacity >= this.zzc) {
            return new zzfl(Arrays.copyOf(this.zzb, capacity), this.zzc);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Appends one value, growing by the same 1.5x-plus-one rule when the array is full.
     */
    public final void zze(long value) {
        ensureIsMutable();
        int size = this.zzc;
        long[] values = this.zzb;
        if (size == values.length) {
            long[] grown = new long[(((size * 3) / 2) + 1)];
            System.arraycopy(values, 0, grown, 0, size);
            this.zzb = grown;
        }
        long[] target = this.zzb;
        int index = this.zzc;
        this.zzc = index + 1;
        target[index] = value;
    }

    private final String zzf(int i) {
        return StringFormat.format(i, "Index:", ", Size:", this.zzc);
    }

    /**
     * Valid indexes for existing elements are 0 through size - 1.
     */
    private final void zzg(int i) {
        if (i < 0 || i >= this.zzc) {
            throw new IndexOutOfBoundsException(zzf(i));
        }
    }
}
