/*
 * Tests the event store's upload bookkeeping against a Robolectric SQLite database. Each test
 * inserts rows with plain SQL, builds PersistedEvent objects that match those rows, runs the tasks
 * and compares query results flattened to comma-joined strings. contexts gives each priority the
 * transport_contexts _id ordinal + 1, which is the id event writes into context_id.
 */
package com.ic.app.web

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.crashlytics.internal.CrashlyticsTask
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import model.EventData
import model.Priority
import model.SessionHolder
import session.SessionController
import store.EventConfig
import store.EventStore
import store.PersistedEvent

@RunWith(RobolectricTestRunner::class)
class EventDbTaskTest {
    private val store = EventStore(ApplicationProvider.getApplicationContext(), "events.db", EventConfig(3))
    private val home = SessionHolder("cct", Priority.DEFAULT)
    /**
     * The lambda's 1_000_000 is the base of the expected 1005000 below: 1_000_000 plus the 5000
     * given to CrashlyticsTask.
     */
    private val controller = SessionController(store) { 1_000_000L }

    @Before fun contexts() {
        for (p in listOf(Priority.DEFAULT, Priority.VERY_LOW))
            store.getDatabase().execSQL("INSERT INTO transport_contexts (_id, backend_name, priority) VALUES (?, 'cct', ?)", arrayOf(p.ordinal + 1, p.ordinal))
    }

    private fun event(id: Long, priority: Priority, attempts: Int = 0): PersistedEvent {
        store.getDatabase().execSQL("INSERT INTO events (_id, context_id, transport_name, timestamp_ms, uptime_ms, payload, num_attempts)"
            + " VALUES (?, ?, 't', 1, 2, x'00', ?)", arrayOf(id, priority.ordinal + 1, attempts))
        // Mirrors the inserted row: same id and transport name, timestamps 1 and 2, and the single
        // zero byte that x'00' stores.
        return PersistedEvent(id, home.withPriority(priority), EventData("t", byteArrayOf(0), 1, 2, emptyMap()))
    }

    private fun rows(sql: String) = store.getDatabase().rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(",") { c.getString(it) } else null }.toList()
    }

    @Test fun failedUploadCountsAttemptsDropsSpentEventsAndSchedulesNextCall() {
        val spent = event(1, Priority.DEFAULT, attempts = 15)
        val fresh = event(2, Priority.DEFAULT)
        CrashlyticsTask(controller, listOf(spent, fresh), home, 5000).execute()
        // Only event 2 remains, its attempts raised from 0 to 1; event 1, already at 15 attempts,
        // is gone.
        assertEquals(listOf("2,1"), rows("SELECT _id, num_attempts FROM events"))
        assertEquals(listOf("1005000"), rows("SELECT next_request_ms FROM transport_contexts WHERE _id = 1"))
        repeat(2) { EventDbTask(2, controller, hashMapOf("t" to 3)).execute() }
        // The row ending in 6 adds up the 3 reported by each of the two runs.
        assertEquals(listOf("t,4,1", "t,5,6"), rows("SELECT * FROM log_event_dropped ORDER BY reason"))
    }

    @Test fun loadFillsBatchFromOtherPrioritiesWithMetadataThenSentEventsAreDeleted() {
        for (id in 1L..2L) event(id, Priority.DEFAULT)
        for (id in 3L..4L) event(id, Priority.VERY_LOW)
        store.getDatabase().execSQL("INSERT INTO event_metadata (event_id, name, value) VALUES (3, 'k', 'v')")
        @Suppress("UNCHECKED_CAST")
        val loaded = store.execute(EventDbTask(0, store, home)) as List<PersistedEvent>
        // Four events exist but three come back, the number given to EventConfig. DEFAULT holds
        // only two, so the third is taken from VERY_LOW and keeps that priority and its metadata
        // row.
        assertEquals(listOf(1L, 2L, 3L), loaded.map { it.id })
        assertEquals(Priority.VERY_LOW, loaded[2].holder.priority)
        assertEquals(mapOf("k" to "v"), loaded[2].event.metadata)
        EventDbTask(1, controller, loaded).execute()
        // After the loaded batch is passed back, only the unloaded event 4 is left.
        assertEquals(listOf("4"), rows("SELECT _id FROM events"))
    }
}
