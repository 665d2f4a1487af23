/*
 * Ignores its argument and returns null for any input.
 */
package unnamed

object NullLambda : (Any?) -> Any? { override fun invoke(p1: Any?): Any? { return null } }
