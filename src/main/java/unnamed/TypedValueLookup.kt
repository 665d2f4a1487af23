@file:JvmName("TypedValueLookup")

package unnamed

/** Returns the value of [pair] as [V] when its key equals [key], otherwise null. */
inline fun <reified V> getValueIfKeyMatches(pair: ValueKeyPair<*, *>, key: TypedMarker<V>): V? {
  // On a key match, a value of another type gives null instead of throwing.
  if (pair.key != key) return null
  return pair.value as? V
}
