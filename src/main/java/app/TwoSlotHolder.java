package app;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Two-slot holder whose slots depend on the constructor. (kind, flag): a value entry of ToStringHelper,
 * first the value and second the next entry. (kind, save, restore): a Saver whose first saves
 * (scope, value) and second restores a saved value.
 */
public class TwoSlotHolder implements Saver {
    public final int kind;
    public Object first;
    public Object second;

    public TwoSlotHolder(int kind, boolean named) {
        this.kind = kind;
    }

    public TwoSlotHolder(int kind, Object save, Object restore) {
        this.kind = kind;
        this.first = save;
        this.second = restore;
    }

    @Override
    public Object save(SaverScope scope, Object value) {
        return ((Function2) this.first).invoke(scope, value);
    }

    @Override
    public Object restore(Object value) {
        return ((Function1) this.second).invoke(value);
    }
}
