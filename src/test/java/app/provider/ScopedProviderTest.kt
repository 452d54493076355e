/*
 * Checks that ScopedProvider calls its factory once and caches the result, and that a factory
 * which re-enters the provider and gets a different instance makes get throw.
 */
package app.provider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import javax.inject.Provider

class ScopedProviderTest {
    @Test fun handsOutOneInstanceFromOneFactoryCall() {
        var calls = 0
        val provider = ScopedProvider.of(ScopedProviderBase { calls++; Any() })
        assertSame(provider.get(), provider.get())
        assertEquals(1, calls)
    }

    @Test fun recursiveCallReturningAnotherInstanceIsRejected() {
        lateinit var provider: Provider<*>
        var depth = 0
        // The outer factory call re-enters get, whose inner factory call returns one object; the
        // outer call then returns another, which is the conflict.
        provider = ScopedProvider.of(ScopedProviderBase { if (depth++ == 0) provider.get(); Any() })
        val e = assertThrows(IllegalStateException::class.java) { provider.get() }
        assertEquals(true, e.message!!.contains("invoked recursively"))
    }
}
