/*
 * Adapts a javax.inject Provider to DaggerProvider. It returns the same object when the provider
 * already is one, and otherwise wraps it so that each get delegates.
 */
package unnamed;

import javax.inject.Provider;

public final class Providers {

    public static <T> DaggerProvider<T> wrap(final Provider<T> provider) {
        Checks4.checkNotNull(provider);
        if (provider instanceof DaggerProvider) {
            return (DaggerProvider) provider;
        }
        return new DaggerProvider<T>() {
            @Override
            public T get() {
                return provider.get();
            }
        };
    }

}
