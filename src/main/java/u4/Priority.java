package u4;

/** Delivery priority of a destination's events. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
