/*
 * Builds read-only maps from per-key providers. The Builder collects key-to-provider entries and
 * build hands them to MapFactoryBase. get then resolves every provider into a fresh map, wrapped
 * so callers cannot modify it.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

public final class ImmutableMapFactory<K, V> extends MapFactoryBase<K, V, V> {
    public static final DaggerProvider<Map<Object, Object>> EMPTY_FACTORY = InstanceFactory.create(Collections.emptyMap());

    public ImmutableMapFactory(Map<K, DaggerProvider<V>> map) {
        super(map);
    }

    public static <K, V> Builder<K, V> builder(int i) {
        return new Builder<>(i);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> DaggerProvider<Map<K, V>> emptyFactory() {
        // One shared empty factory serves every key and value type, and the unchecked cast cannot
        // fail at runtime because its map holds no entries.
        return (DaggerProvider<Map<K, V>>) (DaggerProvider) EMPTY_FACTORY;
    }

    @Override
    public Map<K, V> get() {
        // The map is sized from the provider count. Each get call invokes every provider again and
        // builds a new map, so providers that return new objects give new values per call.
        Map<K, V> map = MapBuilderHelper.newMapWithSize(getContributingFactories().size());
        for (Map.Entry<K, DaggerProvider<V>> entry : getContributingFactories().entrySet()) {
            map.put(entry.getKey(), entry.getValue().get());
        }
        return Collections.unmodifiableMap(map);
    }

    public static final class Builder<K, V> extends MapFactoryBase.Builder<K, V, V> {
        public Builder(int i) {
            super(i);
        }

        @Override
        public Builder<K, V> put(K k, DaggerProvider<V> daggerProvider) {
            super.put(k, daggerProvider);
            return this;
        }

        @Deprecated
        public Builder<K, V> putProvider(K k, Provider<V> provider) {
            // Adapts a plain javax.inject Provider through Providers.wrap, then stores it as put
            // does.
            return put(k, Providers.wrap(provider));
        }

        @Override
        public Builder<K, V> putAll(DaggerProvider<Map<K, V>> daggerProvider) {
            super.putAll(daggerProvider);
            return this;
        }

        @Deprecated
        public Builder<K, V> putAllProvider(Provider<Map<K, V>> provider) {
            return putAll(Providers.wrap(provider));
        }

        public ImmutableMapFactory<K, V> build() {
            return new ImmutableMapFactory<>(this.contributors);
        }
    }
}
