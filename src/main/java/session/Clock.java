package session;

public interface Clock {
    /** Current time in milliseconds. */
    long now();
}
