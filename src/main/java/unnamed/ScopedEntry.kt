/*
 * Immutable pairing of an integer scope with a covariant value.
 */
package unnamed

data class ScopedEntry<out T>(
    val scope: Int,
    val value: T
) {
    override fun toString(): String = "LifecycleScopedEntry(scope=$scope, value=$value)"
}
