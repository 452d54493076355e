package model;

/** Delivery priority of a destination's events. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
