/*
 * Keeps events queued for sending in SQLite, grouped under destination rows that also carry the
 * next allowed send time, plus per-source counts of dropped events. The helper creates all four
 * tables on first open with foreign keys on, so deleting a destination or an event also removes
 * the rows that depend on it. Writes go through execute, which wraps a function in one
 * transaction. loadEvents takes the database from its caller so it can run inside such a function,
 * and formatIds turns loaded events back into an id list for SQL.
 */
package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import database.DatabaseFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import model.EventData;
import model.SessionHolder;

/**
 * SQLite store of events waiting to be sent, their metadata, each destination's next send time
 * and the counts of dropped events.
 */
public class EventStore {
    public final EventConfig config;
    private final SQLiteOpenHelper helper;

    public EventStore(Context context, String databaseName, EventConfig config) {
        this.config = config;
        this.helper = new SQLiteOpenHelper(context, databaseName, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                // SQLite leaves foreign keys off unless asked; without this the ON DELETE CASCADE
                // clauses below would not remove metadata with its event or events with their
                // destination.
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                        + " priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL"
                        + " REFERENCES transport_contexts(_id) ON DELETE CASCADE, transport_name TEXT NOT NULL,"
                        + " timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL,"
                        + " num_attempts INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL"
                        + " REFERENCES events(_id) ON DELETE CASCADE, name TEXT NOT NULL, value TEXT NOT NULL)");
                // The composite key allows one counter row per source and reason pair, which
                // recordLogEventDropped relies on.
                db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL,"
                        + " events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The writable database, opened (and created) on first use. */
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Runs function on the database in one transaction and returns its result. */
    public Object execute(DatabaseFunction function) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // If function throws, setTransactionSuccessful is skipped, so endTransaction rolls
            // back all its changes and the exception reaches the caller.
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Up to limit events stored for the holder's backend and priority, oldest first. */
    public ArrayList loadEvents(SQLiteDatabase db, SessionHolder holder, int limit) {
        ArrayList events = new ArrayList();
        // Destinations are matched by name and by the priority's ordinal, the same encoding
        // EventTask writes.
        String[] where = {holder.backendName, String.valueOf(holder.priority.ordinal())};
        // Rows come in event row id order, and a negative limit is clamped, e.g. limit -5 becomes
        // LIMIT 0 and returns no rows.
        try (Cursor cursor = db.query("events e JOIN transport_contexts t ON e.context_id = t._id",
                new String[]{"e._id", "e.transport_name", "e.timestamp_ms", "e.uptime_ms", "e.payload"},
                "t.backend_name = ? AND t.priority = ?", where, null, null, "e._id", String.valueOf(Math.max(limit, 0)))) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 transport name, 2 timestamp, 3
                // uptime, 4 payload. Metadata rows are not read here, so each event gets an empty
                // map.
                EventData event = new EventData(cursor.getString(1), cursor.getBlob(4), cursor.getLong(2), cursor.getLong(3), new HashMap<>());
                events.add(new PersistedEvent(cursor.getLong(0), holder, event));
            }
        }
        return events;
    }

    /** Adds count to the number of logSource's events dropped for reason. */
    public void recordLogEventDropped(long count, ErrorReason reason, String logSource) {
        execute((DatabaseFunction<SQLiteDatabase, Object>) db -> {
            // The reason is stored by its number field, not its ordinal, e.g. INVALID_PAYLOD as 5.
            String[] key = {logSource, String.valueOf(reason.number)};
            boolean known;
            // The check and the write share one transaction, so the first record inserts the row
            // and later ones add to it: counts 3 then 2 for one source and reason leave 5.
            try (Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", key)) {
                known = cursor.moveToFirst();
            }
            if (known) {
                db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ?"
                        + " WHERE log_source = ? AND reason = ?", new Object[]{count, logSource, reason.number});
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("log_source", logSource);
            values.put("reason", reason.number);
            values.put("events_dropped_count", count);
            db.insert("log_event_dropped", null, values);
            return null;
        });
    }

    /** Row ids of PersistedEvents as an SQL list, e.g. "(3,7,9)". */
    public static String formatIds(Iterable events) {
        // An empty iterable gives "()"; every element must be a PersistedEvent or the cast fails.
        StringBuilder builder = new StringBuilder("(");
        Iterator iterator = events.iterator();
        while (iterator.hasNext()) {
            builder.append(((PersistedEvent) iterator.next()).id);
            if (iterator.hasNext()) {
                builder.append(',');
            }
        }
        return builder.append(')').toString();
    }
}
