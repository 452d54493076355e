package e5;

/** One metadata row of an event: name a, value b. */
public final class EventKeyValue {
    public final String a;
    public final String b;

    public EventKeyValue(String name, String value) {
        this.a = name;
        this.b = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EventKeyValue && a.equals(((EventKeyValue) other).a) && b.equals(((EventKeyValue) other).b);
    }

    @Override
    public int hashCode() {
        return a.hashCode() * 31 + b.hashCode();
    }
}
