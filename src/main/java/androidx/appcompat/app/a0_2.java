package androidx.appcompat.app;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Two-slot holder whose slots depend on the constructor. (kind, flag): a value entry of y0_2, b the
 * value and c the next entry. (kind, save, restore): a Saver whose b saves (scope, value) and c
 * restores a saved value.
 */
public class a0_2 implements Saver {
    public final int kind;
    public Object b;
    public Object c;

    public a0_2(int kind, boolean named) {
        this.kind = kind;
    }

    public a0_2(int kind, Object save, Object restore) {
        this.kind = kind;
        this.b = save;
        this.c = restore;
    }

    @Override
    public Object save(SaverScope scope, Object value) {
        return ((Function2) this.b).invoke(scope, value);
    }

    @Override
    public Object restore(Object value) {
        return ((Function1) this.c).invoke(value);
    }
}
