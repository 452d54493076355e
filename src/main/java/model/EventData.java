package model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A stored event: its transport, payload, times and metadata. */
public final class EventData {
    public final String transportName;
    public final byte[] payload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map<String, String> metadata;

    public EventData(String transportName, byte[] payload, long eventMillis, long uptimeMillis, Map<String, String> metadata) {
        this.transportName = transportName;
        this.payload = payload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.metadata = Collections.unmodifiableMap(new HashMap<>(metadata));
    }

    /** A builder holding a copy of this event. */
    public EventBuilder toBuilder() {
        return new EventBuilder(this);
    }
}
