/*
 * Builds an altered copy of an EventData. Transport, payload and times come from the source
 * unchanged, and only a private copy of the metadata can change, so the source event stays as it
 * was.
 */
package model;

import java.util.HashMap;
import java.util.Map;

public final class EventBuilder {
    private final EventData source;
    private final Map<String, String> metadata;

    EventBuilder(EventData source) {
        this.source = source;
        this.metadata = new HashMap<>(source.metadata);
    }

    /** Adds or replaces one metadata entry. */
    public EventBuilder addMetadata(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    public EventData build() {
        // build can be called more than once, and the EventData constructor copies the map. Later
        // addMetadata calls therefore leave earlier results untouched.
        return new EventData(source.transportName, source.payload, source.eventMillis, source.uptimeMillis, metadata);
    }
}
