package app.registry;

import app.TwoSlotHolder;

/** Saver of a value class (colour, text unit, offset), built from its save and restore halves. */
public final class PairSpec extends TwoSlotHolder {

    public PairSpec(Object save, Object restore) {
        super(13, save, restore);
    }
}
