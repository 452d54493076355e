// SafeCollector is internal to kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ic.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.CoroutineContext

/**
 * check folds every element of the emitting context through a FlowInvariantCollector wrapping a
 * SafeCollector bound to the collecting context, starting from 0; a result equal to the element
 * count means all elements passed.
 */
class FlowInvariantCollectorTest {
    private fun check(collectContext: CoroutineContext, emitContext: CoroutineContext) =
        emitContext.fold<Any?>(0, FlowInvariantCollector(SafeCollector(FlowCollector<Any?> {}, collectContext), 1)) as Int

    @Test fun passesForCollectorsOwnJobThrowsForAnother() = runBlocking {
        val own = coroutineContext
        val size = own.fold(0) { n, _ -> n + 1 }
        assertEquals(size, check(own, own))
        // Emitting from a scope coroutine of the collector's job is still its own job.
        assertEquals(size, coroutineScope { check(own, coroutineContext) })
        // A different dispatcher is not an error but gives a negative result.
        assertTrue(check(own, own + Dispatchers.Default) < 0)
        // A different Job in the emitting context breaks the invariant and throws.
        val e = assertThrows(IllegalStateException::class.java) { check(own, own + Job()) }
        assertTrue(e.message!!.startsWith("Flow invariant is violated"))
    }
}
