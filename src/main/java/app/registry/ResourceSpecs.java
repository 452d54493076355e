package app.registry;

import androidx.appcompat.app.a0_2;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;
import state.SpecDefaults;

/**
 * Every a0_2 constant below is built once with 13 plus the SpecPart and SpecCounterpart constants
 * of the same name; keep those names paired when adding one.
 */
public abstract class ResourceSpecs {
    public static final a0_2 specA;
    public static final a0_2 specB;
    public static final a0_2 specC;
    public static final a0_2 specD;
    public static final a0_2 specE;
    public static final a0_2 specF;
    public static final a0_2 specG;
    public static final a0_2 specH;
    public static final a0_2 specI;
    public static final a0_2 specJ;
    public static final a0_2 specK;
    public static final a0_2 specL;
    public static final a0_2 specM;
    public static final a0_2 specN;
    public static final a0_2 specO;
    /**
     * PairSpec constants take no leading number, unlike the a0_2 ones.
     */
    public static final PairSpec pairSpecP;
    public static final PairSpec pairSpecQ;
    public static final PairSpec pairSpecR;
    public static final a0_2 specS;
    public static final a0_2 specT;

    static {
        SpecPart leadingPart = SpecPart.leading;
        SpecCounterpart leadingCounterpart = SpecCounterpart.leading;
        // Read only so that SpecDefaults is initialised first.
        a0_2 defaultSpec = SpecDefaults.base;
        new a0_2(13, leadingPart, leadingCounterpart);
        specA = new a0_2(13, SpecPart.specA, SpecCounterpart.specA);
        specB = new a0_2(13, SpecPart.specB, SpecCounterpart.specB);
        specC = new a0_2(13, SpecPart.specC, SpecCounterpart.specC);
        specD = new a0_2(13, SpecPart.specD, SpecCounterpart.specD);
        specE = new a0_2(13, SpecPart.specE, SpecCounterpart.specE);
        specF = new a0_2(13, SpecPart.specF, SpecCounterpart.specF);
        specG = new a0_2(13, SpecPart.specG, SpecCounterpart.specG);
        specH = new a0_2(13, SpecPart.specH, SpecCounterpart.specH);
        specI = new a0_2(13, SpecPart.specI, SpecCounterpart.specI);
        specJ = new a0_2(13, SpecPart.specJ, SpecCounterpart.specJ);
        specK = new a0_2(13, SpecPart.specK, SpecCounterpart.specK);
        specL = new a0_2(13, SpecPart.specL, SpecCounterpart.specL);
        specM = new a0_2(13, SpecPart.specM, SpecCounterpart.specM);
        specN = new a0_2(13, SpecPart.specN, SpecCounterpart.specN);
        new a0_2(13, SpecPart.spare, SpecCounterpart.spare);
        specO = new a0_2(13, SpecPart.specO, SpecCounterpart.specO);
        pairSpecP = new PairSpec(SpecPart.pairSpecP, SpecCounterpart.pairSpecP);
        pairSpecQ = new PairSpec(SpecPart.pairSpecQ, SpecCounterpart.pairSpecQ);
        pairSpecR = new PairSpec(SpecPart.pairSpecR, SpecCounterpart.pairSpecR);
        specS = new a0_2(13, SpecPart.specS, SpecCounterpart.specS);
        specT = new a0_2(13, SpecPart.specT, SpecCounterpart.specT);
    }

    /**
     * Never returns null: a null obj skips the converter, and a null conversion also falls back to
     * Boolean.FALSE, so callers cannot tell these cases from a real FALSE result.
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
