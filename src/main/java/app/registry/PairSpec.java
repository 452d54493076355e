package app.registry;

import androidx.appcompat.app.a0_2;

/** Saver of a value class (colour, text unit, offset), built from its save and restore halves. */
public final class PairSpec extends a0_2 {

    public PairSpec(Object save, Object restore) {
        super(13, save, restore);
    }
}
