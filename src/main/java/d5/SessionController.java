package d5;

import e5.EventStore;

/** Sends stored events: c is the event store, i the store that counts dropped events. */
public class SessionController {
    public final EventStore c;
    public final EventStore i;

    public SessionController(EventStore eventStore, EventStore metricsStore) {
        this.c = eventStore;
        this.i = metricsStore;
    }
}
