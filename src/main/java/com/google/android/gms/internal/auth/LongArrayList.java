/*
 * Keeps a growable list of primitive longs in a partly filled array, boxing values to Long only
 * when they pass through the List interface. Insertions check mutability through the inherited
 * ensureIsMutable(), grow a full array by half plus one slot, and shift the tail with
 * System.arraycopy; removals shift it back down. addAll and equals work on the raw arrays directly
 * when the other side is also a LongArrayList, and fall back to the superclass otherwise. add(int,
 * Object), addAll, remove and removeRange bump the inherited modCount.
 */
package com.google.android.gms.internal.auth;

import state.StringFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

/**
 * List of primitive longs backed by an array. Only the first size slots of array hold elements, and
 * array.length is the capacity.
 */
final class LongArrayList extends AbstractProtobufList
        implements RandomAccess, ProtobufList, PrimitiveNonBoxingCollection {

    /**
     * The shared instance built in the static block below.
     */
    private static final LongArrayList EMPTY_LIST;
    private long[] array;
    private int size;

    static {
        // Shared empty instance with a zero-length backing array; makeImmutable() is run on it
        // during class initialisation. A first insert into a zero-capacity list grows it to 1 slot.
        LongArrayList emptyList = new LongArrayList(new long[0], 0);
        EMPTY_LIST = emptyList;
        emptyList.makeImmutable();
    }

    /**
     * Starts empty with room for 10 values, so the first 10 insertions need no growth.
     */
    public LongArrayList() {
        this(new long[10], 0);
    }

    /**
     * Uses the given array as storage without copying it; size must not exceed values.length,
     * since the first size slots are read as elements.
     */
    private LongArrayList(long[] values, int size) {
        this.array = values;
        this.size = size;
    }

    public final void add(int i, Object element) {
        // The cast comes before ensureIsMutable(), so a non-Long element fails with
        // ClassCastException before anything else runs.
        long longValue = ((Long) element).longValue();
        ensureIsMutable();
        if (i < 0 || i > this.size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsExceptionMessage(i));
        }
        long[] values = this.array;
        int length = values.length;
        int size = this.size;
        // Full array: build a larger one and copy around the gap in one pass, so the tail moves
        // only once. Example: capacity 10 and size 10, add(3, x) allocates 16 slots, copies
        // indexes 0..2 to 0..2 and 3..9 to 4..10, then slot 3 takes x and size becomes 11.
        if (length <= size) {
            long[] grown = new long[((size * 3) / 2) + 1];
            System.arraycopy(values, 0, grown, 0, i);
            System.arraycopy(this.array, i, grown, i + 1, this.size - i);
            this.array = grown;
        } else {
            // Room left: shift indexes i..size-1 up one slot in place; for i == size nothing moves
            // and this appends.
            System.arraycopy(values, i, values, i + 1, size - i);
        }
        this.array[i] = longValue;
        this.size++;
        this.modCount++;
    }

    public final boolean add(Object element) {
        addLong(((Long) element).longValue());
        return true;
    }

    public final boolean addAll(Collection collection) {
        ensureIsMutable();
        Internal.checkNotNull(collection);
        // Only another LongArrayList takes the array-copy path; other collections go through the
        // inherited add-per-element route.
        if (!(collection instanceof LongArrayList)) {
            return super.addAll(collection);
        }
        LongArrayList other = (LongArrayList) collection;
        int otherSize = other.size;
        if (otherSize == 0) {
            return false;
        }
        int size = this.size;
        // Guards the int sum below against wrapping past Integer.MAX_VALUE; a size of
        // Integer.MAX_VALUE - 1 plus 2 more throws OutOfMemoryError rather than producing a
        // negative size.
        if (Integer.MAX_VALUE - size < otherSize) {
            throw new OutOfMemoryError();
        }
        int newSize = size + otherSize;
        long[] values = this.array;
        // Grows to exactly the new size, not by the half-plus-one rule: size 4 in capacity 5,
        // adding 3, copies into a length-7 array.
        if (newSize > values.length) {
            this.array = Arrays.copyOf(values, newSize);
        }
        System.arraycopy(other.array, 0, this.array, this.size, other.size);
        this.size = newSize;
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
        // Only the first size slots are compared, since capacity beyond the size holds no elements.
        if (!(other instanceof LongArrayList)) {
            return super.equals(other);
        }
        LongArrayList otherList = (LongArrayList) other;
        if (this.size != otherList.size) {
            return false;
        }
        long[] otherValues = otherList.array;
        for (int i = 0; i < this.size; i++) {
            if (this.array[i] != otherValues[i]) {
                return false;
            }
        }
        return true;
    }

    public final Object get(int i) {
        ensureIndexInRange(i);
        return Long.valueOf(this.array[i]);
    }

    public final int hashCode() {
        // Starts at 1 and folds in each element with a factor of 31, using Internal.hashLong per
        // value; an empty list hashes to 1.
        int hash = 1;
        for (int i = 0; i < this.size; i++) {
            hash = (hash * 31) + Internal.hashLong(this.array[i]);
        }
        return hash;
    }

    public final int indexOf(Object element) {
        // A non-Long such as Integer 5 is never found, even when 5L is in the list, since no
        // numeric widening is done.
        if (!(element instanceof Long)) {
            return -1;
        }
        long longValue = ((Long) element).longValue();
        int size = this.size;
        for (int i = 0; i < size; i++) {
            if (this.array[i] == longValue) {
                return i;
            }
        }
        return -1;
    }

    public final Object remove(int i) {
        ensureIsMutable();
        ensureIndexInRange(i);
        long[] values = this.array;
        long removed = values[i];
        int size = this.size;
        // Closes the gap by moving later elements down; removing the last element moves nothing.
        // Example: size 5, remove(2) copies indexes 3..4 to 2..3 and size becomes 4.
        if (i < size - 1) {
            System.arraycopy(values, i + 1, values, i, size - i - 1);
        }
        this.size--;
        this.modCount++;
        return Long.valueOf(removed);
    }

    public final void removeRange(int fromIndex, int toIndex) {
        ensureIsMutable();
        // Moves the elements from toIndex onward down to fromIndex and shrinks size by the range
        // width. Example: size 6, removeRange(1, 3) copies indexes 3..5 to 1..3 and leaves size 4.
        if (toIndex >= fromIndex) {
            long[] values = this.array;
            System.arraycopy(values, toIndex, values, fromIndex, this.size - toIndex);
            this.size -= toIndex - fromIndex;
            this.modCount++;
            return;
        }
        throw new IndexOutOfBoundsException("toIndex < fromIndex");
    }

    public final Object set(int i, Object element) {
        // The Long cast runs first, so a wrong element type throws ClassCastException even on an
        // immutable list or with a bad index.
        long longValue = ((Long) element).longValue();
        ensureIsMutable();
        ensureIndexInRange(i);
        long[] values = this.array;
        long previous = values[i];
        values[i] = longValue;
        return Long.valueOf(previous);
    }

    public final int size() {
        return this.size;
    }

    public final ProtobufList mutableCopyWithCapacity(int capacity) {
        // Copies into a new array of exactly capacity slots, zero-filled past size; a capacity
        // below size throws IllegalArgumentException. Example: size 3 and capacity 8 give a new
        // list of 3 elements with room for 5 more, backed by its own array.
        if (capacity >= this.size) {
            return new LongArrayList(Arrays.copyOf(this.array, capacity), this.size);
        }
        throw new IllegalArgumentException();
    }

    public final void addLong(long value) {
        ensureIsMutable();
        int size = this.size;
        long[] values = this.array;
        // A full array grows to size * 3 / 2 + 1: 10 slots become 16, and a zero-capacity list
        // becomes 1.
        if (size == values.length) {
            long[] grown = new long[(((size * 3) / 2) + 1)];
            System.arraycopy(values, 0, grown, 0, size);
            this.array = grown;
        }
        long[] target = this.array;
        int index = this.size;
        this.size = index + 1;
        target[index] = value;
    }

    /**
     * Builds the message from the index, the two labels and the current size through
     * StringFormat.format.
     */
    private final String makeOutOfBoundsExceptionMessage(int i) {
        return StringFormat.format(i, "Index:", ", Size:", this.size);
    }

    /**
     * Reads and replacements need 0 <= i < size; unlike add(int, Object), i == size is rejected.
     */
    private final void ensureIndexInRange(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsExceptionMessage(i));
        }
    }
}
