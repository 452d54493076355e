/*
 * A static initializer builds a fixed set of spec constants. Each one is a TwoSlotHolder or a
 * PairSpec made from the SpecPart and SpecCounterpart constants of the same name. SpecDefaults is
 * read first so that it is initialised before these constants. ResourceSpecs also gives
 * resolveOrFalse, which passes a value through a Compose Saver and returns Boolean.FALSE when
 * there is no value to save.
 */
package app.registry;

import app.TwoSlotHolder;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;
import state.SpecDefaults;

/**
 * Every TwoSlotHolder constant below is built once with 13 plus the SpecPart and SpecCounterpart
 * constants of the same name; keep those names paired when adding one.
 */
public abstract class ResourceSpecs {
    /**
     * Assigned once in the static block below, in the order the fields are declared.
     */
    public static final TwoSlotHolder specA;
    public static final TwoSlotHolder specB;
    public static final TwoSlotHolder specC;
    public static final TwoSlotHolder specD;
    public static final TwoSlotHolder specE;
    public static final TwoSlotHolder specF;
    public static final TwoSlotHolder specG;
    public static final TwoSlotHolder specH;
    public static final TwoSlotHolder specI;
    public static final TwoSlotHolder specJ;
    public static final TwoSlotHolder specK;
    public static final TwoSlotHolder specL;
    public static final TwoSlotHolder specM;
    public static final TwoSlotHolder specN;
    public static final TwoSlotHolder specO;
    /**
     * PairSpec constants take no leading number, unlike the TwoSlotHolder ones.
     */
    public static final PairSpec pairSpecP;
    public static final PairSpec pairSpecQ;
    public static final PairSpec pairSpecR;
    public static final TwoSlotHolder specS;
    public static final TwoSlotHolder specT;

    static {
        SpecPart leadingPart = SpecPart.leading;
        SpecCounterpart leadingCounterpart = SpecCounterpart.leading;
        // Read only so that SpecDefaults is initialised first.
        TwoSlotHolder defaultSpec = SpecDefaults.base;
        // Not assigned to any field, so only its construction runs here.
        new TwoSlotHolder(13, leadingPart, leadingCounterpart);
        specA = new TwoSlotHolder(13, SpecPart.specA, SpecCounterpart.specA);
        specB = new TwoSlotHolder(13, SpecPart.specB, SpecCounterpart.specB);
        specC = new TwoSlotHolder(13, SpecPart.specC, SpecCounterpart.specC);
        specD = new TwoSlotHolder(13, SpecPart.specD, SpecCounterpart.specD);
        specE = new TwoSlotHolder(13, SpecPart.specE, SpecCounterpart.specE);
        specF = new TwoSlotHolder(13, SpecPart.specF, SpecCounterpart.specF);
        specG = new TwoSlotHolder(13, SpecPart.specG, SpecCounterpart.specG);
        specH = new TwoSlotHolder(13, SpecPart.specH, SpecCounterpart.specH);
        specI = new TwoSlotHolder(13, SpecPart.specI, SpecCounterpart.specI);
        specJ = new TwoSlotHolder(13, SpecPart.specJ, SpecCounterpart.specJ);
        specK = new TwoSlotHolder(13, SpecPart.specK, SpecCounterpart.specK);
        specL = new TwoSlotHolder(13, SpecPart.specL, SpecCounterpart.specL);
        specM = new TwoSlotHolder(13, SpecPart.specM, SpecCounterpart.specM);
        specN = new TwoSlotHolder(13, SpecPart.specN, SpecCounterpart.specN);
        // Built in the same way as its neighbours but not stored in any field.
        new TwoSlotHolder(13, SpecPart.spare, SpecCounterpart.spare);
        specO = new TwoSlotHolder(13, SpecPart.specO, SpecCounterpart.specO);
        pairSpecP = new PairSpec(SpecPart.pairSpecP, SpecCounterpart.pairSpecP);
        pairSpecQ = new PairSpec(SpecPart.pairSpecQ, SpecCounterpart.pairSpecQ);
        pairSpecR = new PairSpec(SpecPart.pairSpecR, SpecCounterpart.pairSpecR);
        specS = new TwoSlotHolder(13, SpecPart.specS, SpecCounterpart.specS);
        specT = new TwoSlotHolder(13, SpecPart.specT, SpecCounterpart.specT);
    }

    /**
     * Returns Boolean.FALSE when obj is null, without calling the converter, and also when save
     * returns null. A caller therefore cannot tell these cases apart from a saved value that is
     * itself Boolean.FALSE.
     */
    public static final Object resolveOrFalse(Object obj, Saver converter, SaverScope scope) {
        if (obj != null) {
            Object converted = converter.save(scope, obj);
            if (converted != null) {
                return converted;
            }
        }
        return Boolean.FALSE;
    }
}
