/*
 * Exercises the protobuf list types and SmallSortedMap entries: element changes, List equality and
 * hashing, and freezing with makeImmutable, after which changes throw but mutableCopyWithCapacity
 * still gives a changeable copy.
 */
package com.google.android.gms.internal.auth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.AbstractMap.SimpleEntry

class ProtoCollectionsTest {
    /**
     * Each of the four mutations must throw UnsupportedOperationException on a frozen list.
     */
    private fun refusesChanges(list: MutableList<Any?>, element: Any) {
        for (change in listOf<() -> Unit>({ list.add(element) }, { list.add(0, element) }, { list[0] = element }, { list.removeAt(0) }))
            assertThrows(UnsupportedOperationException::class.java) { change() }
    }

    @Test fun longListAddsGetsSetsRemovesAndFreezes() {
        val list = LongArrayList()
        for (i in 1L..11L) list.add(i)
        list.add(0, 0L)
        // After inserting 0 at the front, index 5 holds 5, which set returns as the old value.
        assertEquals(5L, list.set(5, 50L))
        assertEquals(0L, list.removeAt(0))
        val other = LongArrayList().apply { add(12L) }
        assertTrue(list.addAll(other))
        val expected = (1L..12L).map { if (it == 5L) 50L else it }
        assertEquals(expected, list)
        assertEquals(expected.hashCode(), list.hashCode())
        // This 1 is an Int, boxed as Integer, which never equals a stored Long, so nothing is
        // found.
        assertEquals(-1, list.indexOf(1))
        list.makeImmutable()
        refusesChanges(list, 1L)
        val copy = list.mutableCopyWithCapacity(20)
        copy.add(13L)
        assertEquals(13, copy.size)
        // A capacity below the current size of 12 is rejected.
        assertThrows(IllegalArgumentException::class.java) { list.mutableCopyWithCapacity(1) }
    }

    @Test fun objectListAddsGetsSetsRemovesAndFreezes() {
        val list = ProtobufArrayList()
        for (i in 1..11) list.add("e$i")
        list.add(0, null)
        // With null at the front, index 5 holds "e5".
        assertEquals("e5", list.set(5, "x"))
        assertEquals(null, list.removeAt(0))
        // Removing the null left 11 elements, indexes 0 to 10.
        assertThrows(IndexOutOfBoundsException::class.java) { list[11] }
        assertEquals((1..11).map { if (it == 5) "x" else "e$it" }, list)
        list.makeImmutable()
        refusesChanges(list, "y")
        refusesChanges(ProtobufArrayList.emptyList(), "y")
        assertEquals(listOf("y"), ProtobufArrayList.emptyList().mutableCopyWithCapacity(1).apply { add("y") })
    }

    @Test fun entryComparesByKeyHashesLikeAnyEntryAndFreezesWithOwner() {
        val owner = SmallSortedMap()
        val entry = SmallSortedMapEntry(owner, "b", 1)
        assertTrue(entry > SmallSortedMapEntry(owner, "a", 2))
        assertEquals(SimpleEntry("b", 1), entry)
        assertEquals(SimpleEntry("b", 1).hashCode(), entry.hashCode())
        // setValue returns the old value; once the owning map is frozen the entry refuses changes
        // and keeps 2.
        assertEquals(1, entry.setValue(2))
        owner.makeImmutable()
        assertThrows(UnsupportedOperationException::class.java) { entry.setValue(3) }
        assertEquals(2, entry.value)
    }
}
