package store;

/** Why events were dropped; number is the value stored with the count. */
public enum ErrorReason {
    MAX_RETRIES_REACHED(4),
    INVALID_PAYLOD(5);

    public final int number;

    ErrorReason(int number) {
        this.number = number;
    }
}
