package state;

public final class StringFormat {

    private StringFormat() {
    }

    /** Joins prefix, first, middle and second, e.g. "Index:" 3 ", Size:" 2 gives "Index:3, Size:2". */
    public static String format(int first, String prefix, String middle, int second) {
        return prefix + first + middle + second;
    }
}
