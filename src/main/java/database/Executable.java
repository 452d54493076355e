package database;

/** Work run as one critical section of the event store. */
public interface Executable {
    Object execute();
}
