/*
 * Either no intensity cap at all, or a cap whose value defaults to Int.MAX_VALUE.
 */
package unnamed

sealed interface IntensityLimit {
    object Unlimited : IntensityLimit

    class Limited(val value: Int = Int.MAX_VALUE) : IntensityLimit
}
