package store;

import model.EventData;
import model.SessionHolder;

/** An event with its row id and destination. */
public final class PersistedEvent {
    public final long id;
    public final SessionHolder holder;
    public final EventData event;

    public PersistedEvent(long id, SessionHolder holder, EventData event) {
        this.id = id;
        this.holder = holder;
        this.event = event;
    }
}
