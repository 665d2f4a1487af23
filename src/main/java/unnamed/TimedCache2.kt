/*
 * Fixes one suspend loader for an ExpiringCache2 and passes it expiryMinutes, which defaults to
 * 60.
 */
package unnamed

class TimedCache2<K, V>(expiryMinutes: Int = 60, private val loader: suspend (K) -> V) :
  ExpiringCache2<K, V>(expiryMinutes) {

  suspend fun load(key: K) = getOrComputeSynchronized(key, loader)

  suspend fun <U> loadWithTransform(key: K, transform: suspend (K, V) -> U) =
    getOrComputeThen(key, loader, transform)
}
