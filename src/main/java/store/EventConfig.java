package store;

public final class EventConfig {
    /** Most events one load returns. */
    public final int loadBatchSize;

    public EventConfig(int loadBatchSize) {
        this.loadBatchSize = loadBatchSize;
    }
}
