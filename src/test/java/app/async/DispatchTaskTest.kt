/*
 * Checks two kinds of DispatchTask and LimitedRunner. Kind 0, added as a future listener, passes
 * the future's value or failure cause to an AsyncCallback, for androidx futures and for another
 * ListenableFuture. Kind 2 hands its value to a Consumer when run. The last test drives a limited
 * runner over a dispatcher that only queues, so each worker run can be stepped by hand.
 */
package app.async

import androidx.concurrent.futures.ResolvableFuture
import androidx.core.util.Consumer
import dispatch.LimitedRunner
import kotlinx.coroutines.CoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Future
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// Robolectric: a failing worker task is reported through kotlinx's Android exception pre-handler.
@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    @Test fun futureCallbackGetsValueOrCause() {
        val seen = mutableListOf<Any?>()
        val callback = object : AsyncCallback {
            override fun onSuccess(value: Any?) { seen += value }
            override fun onFailure(throwable: Throwable) { seen += throwable }
        }
        val boom = IOException("boom")
        val ok = ResolvableFuture.create<String>()
        val failed = ResolvableFuture.create<String>()
        // A direct executor runs each listener inline, so seen fills in the order the futures
        // complete.
        ok.addListener(DispatchTask(0, ok, callback), Executor { it.run() })
        failed.addListener(DispatchTask(0, failed, callback), Executor { it.run() })
        ok.set("v")
        failed.setException(boom)
        // An already completed ListenableFuture built on CompletableFuture, so kind 0 is also
        // checked with a future other than ResolvableFuture.
        val own = object : ListenableFuture, Future<Any?> by CompletableFuture.completedFuture("own") {
            override fun addListener(runnable: Runnable, executor: Executor) = executor.execute(runnable)
        }
        own.addListener(DispatchTask(0, own, callback), Executor { it.run() })
        assertEquals(listOf("v", boom, "own"), seen)
    }

    @Test fun postedConsumerReceivesValue() {
        var got: Any? = null
        DispatchTask(2, Consumer<Any> { got = it }, "v").run()
        assertEquals("v", got)
    }

    @Test fun limitedWorkerRunsQueueReportsFailuresAndYieldsAfter16() {
        val outer = object : CoroutineDispatcher() {
            val queue = ArrayDeque<Runnable>()
            override fun dispatch(context: CoroutineContext, block: Runnable) { queue += block }
        }
        // With a limit of 1 all 21 tasks share one worker, so the outer queue only ever holds one
        // entry.
        val runner = LimitedRunner(outer, 1)
        val ran = mutableListOf<Int>()
        val reported = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> reported += e }
        try {
            runner.dispatch(EmptyCoroutineContext, Runnable { throw IllegalStateException("task") })
            for (i in 1..20) runner.dispatch(EmptyCoroutineContext, Runnable { ran += i })
            assertEquals(1, outer.queue.size)
            // The first run executes the failing task and 15 more, 16 in all, then re-queues
            // itself instead of going on; the failure does not stop the worker.
            outer.queue.removeFirst().run()
            assertEquals((1..15).toList(), ran)
            assertEquals(1, outer.queue.size)
            // The second run finishes 16 to 20 and, with nothing left, queues nothing more.
            outer.queue.removeFirst().run()
            assertEquals((1..20).toList(), ran)
            assertEquals(0, outer.queue.size)
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(listOf("task"), reported.map { it.message })
    }
}
