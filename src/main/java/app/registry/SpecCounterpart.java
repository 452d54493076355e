/*
 * Twenty-two restore functions, one per kind number 0 through 21; invoke asks SpecPart.saver for
 * the saver of its number and passes the saved value to that saver's restore.
 */
package app.registry;

import kotlin.jvm.functions.Function1;

/**
 * The restore half of each text saver in ResourceSpecs: invoke(saved) restores with the Compose
 * text saver of the same kind as the SpecPart of the same name.
 */
public final class SpecCounterpart implements Function1 {
    /**
     * The numbers follow declaration order, leading 0 through specT 21, and match the SpecPart
     * field of the same name, so both halves of a pair reach the same saver; the private
     * constructor keeps these the only instances.
     */
    public static final SpecCounterpart leading = new SpecCounterpart(0);
    public static final SpecCounterpart specA = new SpecCounterpart(1);
    public static final SpecCounterpart specB = new SpecCounterpart(2);
    public static final SpecCounterpart specC = new SpecCounterpart(3);
    public static final SpecCounterpart specD = new SpecCounterpart(4);
    public static final SpecCounterpart specE = new SpecCounterpart(5);
    public static final SpecCounterpart specF = new SpecCounterpart(6);
    public static final SpecCounterpart specG = new SpecCounterpart(7);
    public static final SpecCounterpart specH = new SpecCounterpart(8);
    public static final SpecCounterpart specI = new SpecCounterpart(9);
    public static final SpecCounterpart specJ = new SpecCounterpart(10);
    public static final SpecCounterpart specK = new SpecCounterpart(11);
    public static final SpecCounterpart specL = new SpecCounterpart(12);
    public static final SpecCounterpart specM = new SpecCounterpart(13);
    public static final SpecCounterpart specN = new SpecCounterpart(14);
    /**
     * spare carries 15, which SpecPart.saver maps to the TextRange saver.
     */
    public static final SpecCounterpart spare = new SpecCounterpart(15);
    public static final SpecCounterpart specO = new SpecCounterpart(16);
    public static final SpecCounterpart pairSpecP = new SpecCounterpart(17);
    public static final SpecCounterpart pairSpecQ = new SpecCounterpart(18);
    public static final SpecCounterpart pairSpecR = new SpecCounterpart(19);
    public static final SpecCounterpart specS = new SpecCounterpart(20);
    public static final SpecCounterpart specT = new SpecCounterpart(21);

    private final int kind;

    private SpecCounterpart(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object saved) {
        // The saver is looked up again on every call rather than kept in a field, so kinds 1
        // through 6 go through reflection each time a value is restored.
        return SpecPart.saver(kind).restore(saved);
    }
}
