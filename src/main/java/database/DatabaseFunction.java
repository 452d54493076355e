package database;

/** Work on the event database, run by EventStore.execute in one transaction. */
public interface DatabaseFunction<T, R> {
    R apply(T db);
}
