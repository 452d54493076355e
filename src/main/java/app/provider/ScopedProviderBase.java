/*
 * Provider subtype with no members, accepted by ScopedProvider.of as the factory.
 */
package app.provider;

import javax.inject.Provider;

public interface ScopedProviderBase extends Provider {

}
