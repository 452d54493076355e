/*
 * Wraps a dotted identifier string as a value type. Equality, hash and toString all come from that
 * string alone, so two instances with the same text match as map keys.
 */
package identifiers;

/** An object identifier in dotted form, such as "1.2.156.10197.1.301". */
public final class CurveIdentifier {
    private final String id;

    public CurveIdentifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CurveIdentifier && id.equals(((CurveIdentifier) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
