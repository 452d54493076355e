package session;

import store.EventStore;

/** The d5 controller with its store and clock under the names the crashlytics task uses. */
public class SessionController extends d5.SessionController {
    public final EventStore store;
    public final Clock clock;

    public SessionController(EventStore store, Clock clock) {
        super(store, store);
        this.store = store;
        this.clock = clock;
    }
}
