package textutil;

import java.util.Locale;

public final class NameNormalizer {

    private NameNormalizer() {
    }

    /** Lower case without regard to the default locale, so lookups ignore case. */
    public static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
