package model;

import u4.Priority;

/**
 * Destination of events: a backend name and a priority (c). Instances are x4.SessionHolder, so
 * one object serves callers of either name.
 */
public abstract class SessionHolder {
    public final String backendName;
    public final Priority c;

    protected SessionHolder(String backendName, Priority priority) {
        this.backendName = backendName;
        this.c = priority;
    }
}
