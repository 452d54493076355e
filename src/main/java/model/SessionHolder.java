package model;

/** Destination of events: a backend name and a priority. */
public final class SessionHolder {
    public final String backendName;
    public final Priority priority;

    public SessionHolder(String backendName, Priority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    /** The same destination with another priority. */
    public SessionHolder withPriority(Priority priority) {
        return new SessionHolder(backendName, priority);
    }
}
