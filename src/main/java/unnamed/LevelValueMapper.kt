package unnamed

import androidx.annotation.FloatRange

/** Turns a level's 0 to 1 value into the form the level store keeps. */
object LevelValueMapper {
    /** The store keeps values in the 0 to 1 range: anything outside it is clamped. */
    @FloatRange(from = 0.0, to = 1.0)
    fun toStoredValue(level: Int, value: Float): Float = value.coerceIn(0f, 1f)
}
