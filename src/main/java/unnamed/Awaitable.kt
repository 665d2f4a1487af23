package unnamed

/**
 * A source that delivers one result to the callbacks registered with it. Written from its user,
 * `awaitCallback`, which registers a callback and removes it when the waiting coroutine is cancelled.
 */
interface Awaitable<T> {
    fun interface Callback<T> {
        fun onResult(value: T)
    }

    fun addCallback(callback: Callback<T>)

    fun removeCallback(callback: Callback<T>)
}
