/*
 * Holds one name and value pair of event metadata; two pairs are equal only when both strings
 * match, and the hash mixes both so it agrees with equals.
 */
package store;

/** One metadata row of an event: its name and value. */
public final class EventKeyValue {
    public final String name;
    public final String value;

    public EventKeyValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EventKeyValue && name.equals(((EventKeyValue) other).name) && value.equals(((EventKeyValue) other).value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + value.hashCode();
    }
}
