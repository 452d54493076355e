package androidx.appcompat.app;

/**
 * Builds "ClassName{value1, value2}". d is the last value entry; callers append by linking a new
 * a0_2 to d.c and moving d to it.
 */
public final class y0_2 {
    private final String className;
    private final a0_2 head = new a0_2(26, false);
    public Object d = head;

    public y0_2(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(32).append(className).append('{');
        String separator = "";
        for (a0_2 entry = (a0_2) head.c; entry != null; entry = (a0_2) entry.c) {
            builder.append(separator).append(entry.b);
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
