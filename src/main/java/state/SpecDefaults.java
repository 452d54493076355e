package state;

import app.TwoSlotHolder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SpecDefaults {
    /** Saver that keeps a value as it is, in both directions. */
    public static final TwoSlotHolder base = new TwoSlotHolder(13, (Function2<Object, Object, Object>) (scope, value) -> value,
            (Function1<Object, Object>) value -> value);

    private SpecDefaults() {
    }
}
