/*
 * Holds a filter level clamped into MIN_LEVEL..MAX_LEVEL, so a requested 15 becomes 10 and 0
 * becomes 1.
 */
package unnamed

import kotlin.jvm.JvmField

class FilterOptions @JvmOverloads constructor(level: Int = DEFAULT_LEVEL) {

    val level: Int = level.coerceIn(MIN_LEVEL, MAX_LEVEL)

    companion object {

        const val MIN_LEVEL = 1

        const val DEFAULT_LEVEL = MIN_LEVEL

        const val MAX_LEVEL = 10

        @JvmField
        val DEFAULT = FilterOptions(DEFAULT_LEVEL)
    }
}
