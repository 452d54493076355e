/*
 * Keeps a growable list of object references in a partly filled array; when full, the array grows
 * to size * 3 / 2 + 1 slots. Every mutator calls ensureIsMutable() first, and add, remove and set
 * bump the inherited modCount. emptyList() hands out one shared immutable instance, and
 * mutableCopyWithCapacity builds new lists over a copy of the array.
 */
package com.google.android.gms.internal.auth;

import state.StringFormat;

import java.util.Arrays;
import java.util.RandomAccess;

/**
 * Object list backed by an array; only the first size slots are elements.
 */
final class ProtobufArrayList extends AbstractProtobufList implements RandomAccess {

    private static final ProtobufArrayList EMPTY_LIST;
    private Object[] array;
    private int size;

    static {
        // Shared empty instance with a zero-length array. makeImmutable() is run on it at class
        // initialisation, and emptyList() always returns this same instance.
        ProtobufArrayList emptyList = new ProtobufArrayList(new Object[0], 0);
        EMPTY_LIST = emptyList;
        emptyList.makeImmutable();
    }

    /**
     * Starts empty with room for 10 references.
     */
    public ProtobufArrayList() {
        this(new Object[10], 0);
    }

    /**
     * Uses the given array as storage without copying it; only the first size slots are elements.
     */
    private ProtobufArrayList(Object[] values, int size) {
        this.array = values;
        this.size = size;
    }

    public final boolean add(Object element) {
        ensureIsMutable();
        int size = this.size;
        Object[] values = this.array;
        // Appending to a full array: 10 slots grow to 16, and a zero-length array grows to 1;
        // Arrays.copyOf keeps every existing reference.
        if (size == values.length) {
            this.array = Arrays.copyOf(values, ((size * 3) / 2) + 1);
        }
        Object[] target = this.array;
        int index = this.size;
        this.size = index + 1;
        target[index] = element;
        this.modCount++;
        return true;
    }

    public final void add(int i, Object element) {
        ensureIsMutable();
        if (i < 0 || i > this.size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsExceptionMessage(i));
        }
        Object[] values = this.array;
        int length = values.length;
        int size = this.size;
        // Grows and opens a gap at i in one pass; otherwise the else branch shifts i..size-1 up
        // one slot in place.
        if (length <= size) {
            Object[] grown = new Object[((size * 3) / 2) + 1];
            System.arraycopy(values, 0, grown, 0, i);
            System.arraycopy(this.array, i, grown, i + 1, this.size - i);
            this.array = grown;
        } else {
            System.arraycopy(values, i, values, i + 1, size - i);
        }
        this.array[i] = element;
        this.size++;
        this.modCount++;
    }

    /**
     * Returns the same immutable instance on every call, so callers must copy it before adding.
     */
    public static ProtobufArrayList emptyList() {
        return EMPTY_LIST;
    }

    private final String makeOutOfBoundsExceptionMessage(int i) {
        return StringFormat.format(i, "Index:", ", Size:", this.size);
    }

    /**
     * Accepts 0 <= i < size; i == size is valid only for add(int, Object).
     */
    private final void ensureIndexInRange(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsExceptionMessage(i));
        }
    }

    public final Object get(int i) {
        ensureIndexInRange(i);
        return this.array[i];
    }

    public final Object remove(int i) {
        ensureIsMutable();
        ensureIndexInRange(i);
        Object[] values = this.array;
        Object removed = values[i];
        int size = this.size;
        // Shifts later references down one slot; removing the last element copies nothing.
        if (i < size - 1) {
            System.arraycopy(values, i + 1, values, i, size - i - 1);
        }
        this.size--;
        this.modCount++;
        return removed;
    }

    public final Object set(int i, Object element) {
        ensureIsMutable();
        ensureIndexInRange(i);
        Object[] values = this.array;
        Object previous = values[i];
        values[i] = element;
        this.modCount++;
        return previous;
    }

    public final int size() {
        return this.size;
    }

    public final ProtobufList mutableCopyWithCapacity(int capacity) {
        // A capacity below size throws IllegalArgumentException; slots past size in the copy are
        // null, and the copy gets its own array.
        if (capacity >= this.size) {
            return new ProtobufArrayList(Arrays.copyOf(this.array, capacity), this.size);
        }
        throw new IllegalArgumentException();
    }
}
