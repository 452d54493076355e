/*
 * Twenty-two save functions numbered 0 through 21, plus the lookup that maps a number to a Compose
 * text saver, which SpecCounterpart shares for restoring. invoke casts its scope to SaverScope and
 * hands it, with the value, to that saver's save. saver(kind) returns public savers from SaversKt
 * directly and reads the module-private ones through hidden. Neither class caches the saver, so
 * every save and restore repeats the lookup.
 */
package app.registry;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.Shadow;
import androidx.compose.ui.text.SaversKt;
import androidx.compose.ui.text.TextRange;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.intl.Locale;
import androidx.compose.ui.text.intl.LocaleList;
import androidx.compose.ui.text.style.BaselineShift;
import androidx.compose.ui.text.style.TextDecoration;
import androidx.compose.ui.text.style.TextGeometricTransform;
import androidx.compose.ui.text.style.TextIndent;
import androidx.compose.ui.unit.TextUnit;

import java.lang.reflect.Field;

import kotlin.jvm.functions.Function2;

/**
 * The save half of each text saver in ResourceSpecs: invoke(scope, value) saves value with the
 * Compose text saver of the same kind.
 */
public final class SpecPart implements Function2 {
    /**
     * Each constant's number is the case it selects in saver, and the SpecCounterpart field of the
     * same name has the same number; for example, pairSpecP is 17 in both and so uses the Color
     * saver on both sides.
     */
    public static final SpecPart leading = new SpecPart(0);
    public static final SpecPart specA = new SpecPart(1);
    public static final SpecPart specB = new SpecPart(2);
    public static final SpecPart specC = new SpecPart(3);
    public static final SpecPart specD = new SpecPart(4);
    public static final SpecPart specE = new SpecPart(5);
    public static final SpecPart specF = new SpecPart(6);
    public static final SpecPart specG = new SpecPart(7);
    public static final SpecPart specH = new SpecPart(8);
    public static final SpecPart specI = new SpecPart(9);
    public static final SpecPart specJ = new SpecPart(10);
    public static final SpecPart specK = new SpecPart(11);
    public static final SpecPart specL = new SpecPart(12);
    public static final SpecPart specM = new SpecPart(13);
    public static final SpecPart specN = new SpecPart(14);
    public static final SpecPart spare = new SpecPart(15);
    public static final SpecPart specO = new SpecPart(16);
    public static final SpecPart pairSpecP = new SpecPart(17);
    public static final SpecPart pairSpecQ = new SpecPart(18);
    public static final SpecPart pairSpecR = new SpecPart(19);
    public static final SpecPart specS = new SpecPart(20);
    public static final SpecPart specT = new SpecPart(21);

    private final int kind;

    private SpecPart(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object value) {
        // scope must be a SaverScope, or the cast throws ClassCastException before any saving
        // happens.
        return saver(kind).save((SaverScope) scope, value);
    }

    /** The Compose text saver for a kind, in the order ResourceSpecs declares them. */
    static Saver saver(int kind) {
        switch (kind) {
            case 0:
                return SaversKt.getAnnotatedStringSaver();
            // Cases 1 through 6 have no public getter, so they are read by field name through
            // hidden and fail with IllegalStateException if the field is absent.
            case 1:
                return hidden("AnnotationRangeListSaver");
            case 2:
                return hidden("AnnotationRangeSaver");
            case 3:
                return hidden("VerbatimTtsAnnotationSaver");
            case 4:
                return hidden("UrlAnnotationSaver");
            case 5:
                return hidden("LinkSaver");
            case 6:
                return hidden("ClickableSaver");
            case 7:
                return SaversKt.getParagraphStyleSaver();
            case 8:
                return SaversKt.getSpanStyleSaver();
            case 9:
                return SaversKt.getTextLinkStylesSaver();
            case 10:
                return SaversKt.getSaver(TextDecoration.Companion);
            case 11:
                return SaversKt.getSaver(TextGeometricTransform.Companion);
            case 12:
                return SaversKt.getSaver(TextIndent.Companion);
            case 13:
                return SaversKt.getSaver(FontWeight.Companion);
            case 14:
                return SaversKt.getSaver(BaselineShift.Companion);
            case 15:
                return SaversKt.getSaver(TextRange.Companion);
            case 16:
                return SaversKt.getSaver(Shadow.Companion);
            case 17:
                return SaversKt.getSaver(Color.Companion);
            case 18:
                return SaversKt.getSaver(TextUnit.Companion);
            case 19:
                return SaversKt.getSaver(Offset.Companion);
            case 20:
                return SaversKt.getSaver(LocaleList.Companion);
            // The default handles kind 21 and also any number outside 0 to 20, negative ones
            // included, so an unknown kind gets the Locale saver instead of an error.
            default:
                return SaversKt.getSaver(Locale.Companion);
        }
    }

    // Savers that Compose keeps private to its text module are read from their field.
    private static Saver hidden(String name) {
        try {
            // getDeclaredField finds the field on SaversKt itself whatever its visibility;
            // setAccessible is then needed to read a private field.
            Field field = SaversKt.class.getDeclaredField(name);
            field.setAccessible(true);
            // The receiver is null because the field is static.
            return (Saver) field.get(null);
        } catch (ReflectiveOperationException e) {
            // A missing field becomes an unchecked IllegalStateException naming the saver, with
            // the reflective exception as its cause.
            throw new IllegalStateException("No text saver " + name, e);
        }
    }
}
