package app.provider;

import provision.InstanceSource;

/**
 * Marker type that ScopedProvider.of accepts; it adds no methods.
 */
public interface ScopedProviderBase extends InstanceSource {

}
