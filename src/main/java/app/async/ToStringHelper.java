package app.async;

import app.TwoSlotHolder;

/**
 * Builds "ClassName{value1, value2}". last is the last value entry; callers append by linking a
 * new TwoSlotHolder to last.second and moving last to it.
 */
public final class ToStringHelper {
    private final String className;
    private final TwoSlotHolder head = new TwoSlotHolder(26, false);
    public Object last = head;

    public ToStringHelper(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(32).append(className).append('{');
        String separator = "";
        for (TwoSlotHolder entry = (TwoSlotHolder) head.second; entry != null; entry = (TwoSlotHolder) entry.second) {
            builder.append(separator).append(entry.first);
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
