package e5;

public final class EventConfig {
    /** Most events one load returns. */
    public final int b;

    public EventConfig(int loadBatchSize) {
        this.b = loadBatchSize;
    }
}
