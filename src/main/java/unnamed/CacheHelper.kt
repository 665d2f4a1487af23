/*
 * Memoizes values in shared maps with a lock-free read first and a synchronized re-check before
 * creating, so concurrent callers for one missing key build it once. getOrPutCached keeps
 * DefaultedProperty values in the store's properties map, and getOrPutValue does the same for any
 * reified value type.
 */
package unnamed

import android.util.Log

@Suppress("UNCHECKED_CAST")
inline fun <T> PreferenceStore.getOrPutCached(
    key: String,
    cache: Boolean,
    factory: () -> DefaultedProperty<T>
): DefaultedProperty<T> {
    // With caching off, each call builds a fresh property and the map is left untouched.
    if (!cache)  return factory()
    val map = properties
    val cached = map[key]
    if (cached is DefaultedProperty<*>) return cached as DefaultedProperty<T>
    return synchronized(map) {
        val current = map[key]
        if (current == null) {
            factory().also { map[key] = it }
        } else if (current !is DefaultedProperty<*>) {
            // 类型不符：调试模式直接报错，否则告警并覆盖
            val message = "Value for key '$key' is of type ${current.javaClass}, expected ${DefaultedProperty::class.java}"
            if (AppFeatures.isDebugBuildCached()) throw IllegalStateException(message)
            Log.w("MmkvReadBooleanWriteProperty", "$message. Overwriting with new value.")
            factory().also { map[key] = it }
        } else {
            current as DefaultedProperty<T>
        }
    }
}

inline fun <K, V, reified R : V> MutableMap<K, V>.getOrPutValue(key: K, factory: () -> R): R {
    val value = this[key]
    if (value is R) return value
    return synchronized(this) {
        val current = this[key]
        // A stored value of some other type is replaced without any warning.
        if (current is R) current else factory().also { this[key] = it }
    }
}
