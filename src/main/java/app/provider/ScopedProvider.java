/*
 * A Provider that calls its wrapped factory once, caches that result and returns it on every later
 * get. Of creates the wrapper in the unset state. Get reads the volatile value without a lock and
 * locks only while the value is still unset.
 */
package app.provider;

import javax.inject.Provider;

public final class ScopedProvider implements Provider {
    /**
     * Sentinel that tells "not computed yet" apart from a factory result of null.
     */
    public static final Object UNSET = new Object();
    public volatile ScopedProviderBase factory;
    public volatile Object value;

    public static Provider of(ScopedProviderBase scopedProviderBase) {
        if ((Object) scopedProviderBase instanceof ScopedProvider) {
            return scopedProviderBase;
        }
        ScopedProvider provider = new ScopedProvider();
        provider.value = UNSET;
        provider.factory = scopedProviderBase;
        return provider;
    }

    // Double-checked locking: the factory is called at most once and then released.
    @Override
    public final Object get() {
        Object current = this.value;
        Object unset = UNSET;
        if (current == unset) {
            Object result;
            synchronized (this) {
                result = this.value;
                if (result == unset) {
                    result = this.factory.get();
                    // The value is read again because the factory may call get reentrantly on the
                    // same thread and store a result; the same result is accepted, a different one
                    // throws.
                    Object stored = this.value;
                    if (stored != unset && stored != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                                + stored + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    this.value = result;
                    // Dropping the factory lets it and its dependencies be collected once the
                    // value is cached.
                    this.factory = null;
                }
            }
            return result;
        }
        return current;
    }
}
