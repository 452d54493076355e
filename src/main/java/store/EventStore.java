package store;

import android.content.Context;

import e5.EventConfig;

/** The e5 event store under the name the crashlytics task uses; one object serves both. */
public class EventStore extends e5.EventStore {

    public EventStore(Context context, String databaseName, EventConfig config) {
        super(context, databaseName, config);
    }

    /** Row ids of PersistedEvents as an SQL list, e.g. "(3,7,9)". */
    public static String formatIds(Iterable ids) {
        return g(ids);
    }
}
