/*
 * Lazily creates and caches one value per key from registered factories, and each key can also be
 * reached through the class it was registered under. registerFactory fills factories and
 * keysByClass together. getOrCreate fills instances on the first request, and later requests get
 * that same cached value.
 */
package unnamed

import androidx.collection.mutableScatterMapOf

class FactoryRegistry<K : Any, V : Any> {
    @PublishedApi
    internal val instances = mutableScatterMapOf<K, V>()

    @PublishedApi
    internal val factories = mutableScatterMapOf<K, Factory<out V>>()

    @PublishedApi
    internal val keysByClass = mutableScatterMapOf<Class<out V>, K>()

    fun interface Factory<out T : Any> {
        fun create(): T
    }

    inline fun <reified T : V> registerFactory(
        key: K,
        factory: Factory<T>,
    ) {
        // A class and a key may each be registered only once; containsValue checks every entry.
        if (!keysByClass.containsKey(T::class.java) && !keysByClass.containsValue(key)) {
            factories[key] = factory
            keysByClass[T::class.java] = key
            return
        }
        Preconditions.failWithMessage(
            "Factory for class ",
            T::class.java.simpleName,
            " or key ",
            key,
            " is already registered",
        )
    }

    inline fun <reified T : V> getByType(): T {
        val key =
            keysByClass[T::class.java]
                ?: Preconditions.fail("No factory registered for class ${T::class.java.simpleName}")
        // The key comes from the reified type T, not from the runtime class of the value the
        // factory creates.
        return getOrCreate(key) as T
    }

    /**
     * If create throws, nothing is cached, so the next call runs the factory again.
     */
    fun getOrCreate(key: K): V =
        instances[key] ?: factories[key]
            ?.create()
            ?.also { instances[key] = it }
            ?: Preconditions.failWithMessage("No factory registered for key ", key)

    fun getExisting(key: K): V? = instances[key]

    inline fun <reified T : V> getExistingByType(): T? {
        val key = keysByClass[T::class.java] ?: return null
        // Returns null when T was never registered, when no value has been created yet, or when
        // the cached value is not a T.
        return getExisting(key) as? T
    }
}
