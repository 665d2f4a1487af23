package unnamed

import kotlin.reflect.KProperty

/**
 * A value that tells its listeners when it is replaced (the watermark panel's selected
 * watermark). Readable as a delegated property.
 */
class ObservableRef<T>(initial: T) {

    /** Called with the old and the new value after each change. */
    fun interface Listener<T> {
        fun onChanged(old: T, new: T)
    }

    private val listeners = mutableListOf<Listener<T>>()

    var value: T = initial
        set(value) {
            val old = field
            field = value
            if (old !== value) listeners.toList().forEach { it.onChanged(old, value) }
        }

    fun addListener(listener: Listener<T>) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: Listener<T>) {
        listeners.remove(listener)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value
}
