package e5;

import x4.EventData;
import x4.SessionHolder;

/** An event with its row id (a) and destination (b). */
public final class PersistedEvent {
    public final long a;
    public final SessionHolder b;
    public final EventData c;

    public PersistedEvent(long id, SessionHolder holder, EventData event) {
        this.a = id;
        this.b = holder;
        this.c = event;
    }
}
