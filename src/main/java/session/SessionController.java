package session;

import store.EventStore;

/** Sends stored events: store is the event store, metricsStore the store that counts dropped events. */
public class SessionController {
    public final EventStore store;
    public final EventStore metricsStore;
    public final Clock clock;

    public SessionController(EventStore store, Clock clock) {
        this.store = store;
        this.metricsStore = store;
        this.clock = clock;
    }
}
