/*
 * Builds a set from providers of single elements and providers of whole collections. Each call to
 * get asks every provider again and returns a new unmodifiable set. A LinkedHashSet removes
 * duplicates and keeps insertion order: single elements first, then collection contents, each in
 * the order they were registered. The builder fills two presized lists, and build hands those same
 * lists to the new instance, so the built provider shares them with the builder.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Provider;

public final class EmptySetProvider<T> implements DaggerProvider<Set<T>>{

    /**
     * One shared provider of the immutable empty set, used for every element type.
     */
    public static final DaggerProvider<Set<Object>> EMPTY =
            () -> Collections.<Object>emptySet();

    public final List<DaggerProvider<T>> individualProviders;
    public final List<DaggerProvider<Collection<T>>> collectionProviders;

    public EmptySetProvider(
            List<DaggerProvider<T>> individualProviders,
            List<DaggerProvider<Collection<T>>> collectionProviders) {
        this.individualProviders = individualProviders;
        this.collectionProviders = collectionProviders;
    }

    public static <T> Builder<T> builder(int individualProviderSize, int collectionProviderSize) {
        return new Builder<>(individualProviderSize, collectionProviderSize);
    }

    @SuppressWarnings("unchecked")
    public static <T> DaggerProvider<Set<T>> empty() {
        // The unchecked cast through a wildcard works because the empty set holds no elements and
        // accepts no additions.
        return (DaggerProvider<Set<T>>) (DaggerProvider<?>) EMPTY;
    }

        @SuppressWarnings("rawtypes")
    public static final class Builder<T> {
        public final List<DaggerProvider<T>> individualProviders;
        public final List<DaggerProvider<Collection<T>>> collectionProviders;

        public Builder(int individualProviderSize, int collectionProviderSize) {
            this.individualProviders = new ArrayList<>(individualProviderSize);
            this.collectionProviders = new ArrayList<>(collectionProviderSize);
        }

        public Builder<T> addIndividual(DaggerProvider<? extends T> provider) {
            // The raw cast stores a provider of a subtype of T in the List<DaggerProvider<T>>, and
            // every value it yields is still a T.
            individualProviders.add((DaggerProvider) provider);
            return this;
        }

        @Deprecated
        public Builder<T> addIndividualCompat(Provider<? extends T> provider) {
            // Providers.wrap adapts a javax.inject Provider so it can be registered like any other
            // provider.
            return addIndividual(Providers.wrap(provider));
        }

        public Builder<T> addCollection(DaggerProvider<? extends Collection<? extends T>> provider) {
            collectionProviders.add((DaggerProvider) provider);
            return this;
        }

        @Deprecated
        public Builder<T> addCollectionCompat(Provider<? extends Collection<? extends T>> provider) {
            return addCollection(Providers.wrap(provider));
        }

        public EmptySetProvider<T> build() {
            return new EmptySetProvider<>(individualProviders, collectionProviders);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Set<T> get() {
        // The capacity is the total count before duplicates are removed. For example, 2 single
        // providers plus collections of 3 and 4 give 9, even if the final set is smaller.
        int size = individualProviders.size();
        List<Iterable<T>> multiProviderResults = new ArrayList<>(collectionProviders.size());
        for (int i = 0, s = collectionProviders.size(); i < s; i++) {
            // Each collection provider is called once, and its result is kept so the second pass
            // does not call it again.
            Collection<T> providedCollection = collectionProviders.get(i).get();
            size += providedCollection.size();
            multiProviderResults.add(providedCollection);
        }
        Set<T> result = new LinkedHashSet<>(size);
        for (int i = 0, s = individualProviders.size(); i < s; i++) {
            result.add(Checks4.checkNotNull(individualProviders.get(i).get()));
        }
        for (int i = 0, s = multiProviderResults.size(); i < s; i++) {
            for (T element : multiProviderResults.get(i)) {
                result.add(Checks4.checkNotNull(element));
            }
        }
        // The returned view cannot be changed, and the LinkedHashSet behind it is not exposed
        // anywhere else.
        return Collections.unmodifiableSet(result);
    }


}
