package unnamed

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A delegated property kept in [map] under [key]: a missing entry, or one that [parseValue] does
 * not accept, reads as [default]; a write stores the value under the key.
 */
abstract class MapBackedValue<T, V : Any>(
    private val key: String,
    private val default: V,
    private val map: MutableMap<String, in V>,
) : ReadWriteProperty<T, V> {

    abstract fun parseValue(raw: Any): V?

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val raw = map[key] ?: return default
        return parseValue(raw) ?: default
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        map[key] = value
    }
}
