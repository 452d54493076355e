package x4;

import u4.Priority;

public final class SessionHolder extends model.SessionHolder {

    public SessionHolder(String backendName, Priority priority) {
        super(backendName, priority);
    }

    /** The same destination with another priority. */
    public SessionHolder b(Priority priority) {
        return new SessionHolder(backendName, priority);
    }
}
