package state;

import androidx.appcompat.app.a0_2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SpecDefaults {
    /** Saver that keeps a value as it is, in both directions. */
    public static final a0_2 base = new a0_2(13, (Function2<Object, Object, Object>) (scope, value) -> value,
            (Function1<Object, Object>) value -> value);

    private SpecDefaults() {
    }
}
