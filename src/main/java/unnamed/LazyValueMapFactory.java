/*
 * Builds a map from keys to per-value providers, so each value comes from its own provider and not
 * from the map. The Builder collects each key paired with an InternalProvider, and build hands
 * that map to the base class. get copies the entries into a new unmodifiable map, wrapping each
 * provider with ProviderInstance.wrap, so callers can't add or remove keys. emptyProviderOf shares
 * one provider of an empty map across all type arguments by casting.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

public final class LazyValueMapFactory<K, V> extends MapFactoryBase<K, V, MapValueProvider<V>> {
   /**
    * One instance serves every key and value type; the cast in emptyProviderOf holds only because
    * this map is empty and can't be changed.
    */
   public static final InternalProvider<Map<Object, Object>> EMPTY_PROVIDER = ConstantFactory.of(Collections.EMPTY_MAP);

   public LazyValueMapFactory(Map<K, InternalProvider<V>> contributingMap) {
      super(contributingMap);
   }

   public static <K, V> Builder<K, V> builderWithSize(int size) {
      return new Builder<>(size);
   }

   @Override
   public Map<K, MapValueProvider<V>> get() {
      // A new map is built on each call, so two calls return different map instances with the same
      // keys.
      Map map = CollectionSizing.newMapWithExpectedSize(this.contributingMap().size());

      for (Map.Entry entry : this.contributingMap().entrySet()) {
         map.put(entry.getKey(), ProviderInstance.wrap((InternalProvider) entry.getValue()));
      }

      return Collections.unmodifiableMap(map);
   }

   public static <K, V> InternalProvider<Map<K, MapValueProvider<V>>> emptyProviderOf() {
      return (InternalProvider<Map<K, MapValueProvider<V>>>) (InternalProvider) EMPTY_PROVIDER;
   }

   public static final class Builder<K, V> extends MapFactoryBase.Builder<K, V, MapValueProvider<V>> {
      public Builder(int size) {
         super(size);
      }

      @Override
      public Builder<K, V> put(K key, InternalProvider<V> providerOfValue) {
         super.put(key, providerOfValue);
         return this;
      }

      @Deprecated
      public Builder<K, V> putProvider(K key, Provider<V> providerOfValue) {
         return this.put(key, ProviderAdapters.adapt(providerOfValue));
      }

      @Override
      public Builder<K, V> setMapFactory(InternalProvider<Map<K, MapValueProvider<V>>> mapFactory) {
         super.setMapFactory(mapFactory);
         return this;
      }

      @Deprecated
      public Builder<K, V> setMapFactoryProvider(Provider<Map<K, MapValueProvider<V>>> mapFactory) {
         return this.setMapFactory(ProviderAdapters.adapt(mapFactory));
      }

      public LazyValueMapFactory<K, V> build() {
         return new LazyValueMapFactory<>(this.map);
      }
   }
}
