/*
 * Joins three strings in order, e.g. "a", "b", "c" gives "abc".
 */
package text;

public final class TextHelper {

    private TextHelper() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
