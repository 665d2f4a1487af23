/*
 * Holds one value and notifies registered callbacks only when setValue changes it by equality;
 * asFlow feeds flow collectors from the same callback set.
 */
package unnamed

import androidx.collection.MutableScatterSet
import androidx.collection.mutableScatterSetOf
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class ObservableState<T : Any> {
    private var value: T? = null
    private val listeners: MutableScatterSet<(T) -> Unit> = mutableScatterSetOf()

    fun getValue(): T? = value

    fun setValue(value: T) {
        // The value starts null, so the first set always notifies.
        if (this.value != value) {
            this.value = value
            notifyListeners(value)
        }
    }

    fun addListener(listener: (T) -> Unit): Boolean {
        return listeners.add(listener)
    }

    fun removeListener(listener: (T) -> Unit): Boolean {
        return listeners.remove(listener)
    }

    fun asFlow(): Flow<T> = callbackFlow {
        val listener: (T) -> Unit = { trySend(it) }
        addListener(listener)
        // Sends the current value after registering, so a new collector gets it first.
        value?.let { trySend(it) }
        awaitClose { removeListener(listener) }
    }

    private fun notifyListeners(value: T) {
        listeners.forEach { it(value) }
    }
}
