/*
 * Stores the next allowed send time for one destination, as a function to pass to
 * EventStore.execute. It updates the matching transport_contexts row and inserts one when none
 * matched, so the first call also creates the destination.
 */
package store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import database.DatabaseFunction;

import model.SessionHolder;

/** Records when the holder's destination may next be sent to. */
public final class EventTask implements DatabaseFunction<SQLiteDatabase, Object> {
    private final long nextCallTime;
    private final SessionHolder holder;

    public EventTask(long nextCallTime, SessionHolder holder) {
        this.nextCallTime = nextCallTime;
        this.holder = holder;
    }

    @Override
    public Object apply(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("next_request_ms", nextCallTime);
        String[] where = {holder.backendName, String.valueOf(holder.priority.ordinal())};
        // update returns the rows changed; 0 means this name and priority ordinal pair is new, so
        // the insert adds it with the same time.
        if (db.update("transport_contexts", values, "backend_name = ? AND priority = ?", where) < 1) {
            values.put("backend_name", holder.backendName);
            values.put("priority", holder.priority.ordinal());
            db.insert("transport_contexts", null, values);
        }
        return null;
    }
}
