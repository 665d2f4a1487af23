/*
 * Builds short-circuiting AND and OR combinators over SuspendPredicate, evaluated left to right.
 */
package unnamed

fun <T> SuspendPredicate<T>.and(other: SuspendPredicate<T>): SuspendPredicate<T> {
    val receiver = this
    return object : SuspendPredicate<T> {
        override suspend fun matches(value: T): Boolean {
            // A false receiver returns at once, so other is never invoked.
            receiver.matches(value) || return false
            return other.matches(value)
        }
    }
}

fun <T> SuspendPredicate<T>.or(other: SuspendPredicate<T>): SuspendPredicate<T> {
    val receiver = this
    return object : SuspendPredicate<T> {
        override suspend fun matches(value: T): Boolean {
            // A true receiver returns true without invoking other.
            receiver.matches(value) && return true
            return other.matches(value)
        }
    }
}
