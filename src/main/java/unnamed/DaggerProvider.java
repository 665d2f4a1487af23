package unnamed;

import javax.inject.Provider;

/**
 * A provider of the dependency framework's own kind; {@link Providers#wrap} hands such a provider
 * back as it is.
 */
public interface DaggerProvider<T> extends Provider<T> {
}
