package unnamed

/** A value stored under a typed key, as [getValueIfKeyMatches] reads it. */
class ValueKeyPair<K, V>(val key: K, val value: V)
