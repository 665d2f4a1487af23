/*
 * Collects two values, set in either order, and invokes a callback once both are non-null. The
 * dispatched flag then blocks further calls until reset clears both slots and the flag. The With
 * variants use the caller's lambda instead of action.
 */
package unnamed

class TwoSlotDispatcher<T : Any, V : Any>(var action: (T, V) -> Unit = { _, _ -> }) {
    @PublishedApi
    internal var a: T? = null

    @PublishedApi
    internal var b: V? = null

    @PublishedApi
    internal var dispatched: Boolean = false

    @PublishedApi
    internal inline fun dispatchIfReady(newValue: (T, V) -> Unit) {
        // For example, setting b and then a fires the callback when a is set; setting a again
        // later does nothing.
        if (!dispatched) {
            val first = a
            if (first != null) {
                val second = b
                if (second != null) {
                    newValue.invoke(first, second)
                    dispatched = true
                }
            }
        }
    }


    // Returns its argument, so it can wrap an expression inline.
    fun a(a: T): T {
        setAAndDispatch(a)
        return a
    }

    fun setAAndDispatch(a: T) {
        this.a = a
        dispatchIfReady(action)
    }

    inline fun setAAndDispatchWith(a: T, newValue: (T, V) -> Unit) {
        this.a = a
        dispatchIfReady(newValue)
    }

    fun b(b: V): V {
        setBAndDispatch(b)
        return b
    }

    fun setBAndDispatch(b: V) {
        this.b = b
        dispatchIfReady(action)
    }

    inline fun setBAndDispatchWith(b: V, newValue: (T, V) -> Unit) {
        this.b = b
        dispatchIfReady(newValue)
    }

    fun reset() {
        a = null
        b = null
        dispatched = false
    }
}
