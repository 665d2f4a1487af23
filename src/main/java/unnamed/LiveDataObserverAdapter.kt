package unnamed

import androidx.lifecycle.Observer

/**
 * Lets a plain function observe LiveData by passing it each changed value, null included.
 */
class LiveDataObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }
}
