package unnamed

import android.graphics.Bitmap

/**
 * A state object that represents the result of loading an [BitmapRequest], successfully or otherwise.
 */
sealed class Result3 {
    /** The [BitmapRequest] associated with this result. */
    abstract val request: BitmapRequest

    /**
     * Abstract overrides force every subclass to supply these; data classes do so from their
     * fields.
     */
    abstract override fun equals(other: Any?): Boolean

    abstract override fun hashCode(): Int

    abstract override fun toString(): String

    /** Represents a successful [BitmapRequest]. */
    data class Success(
        override val request: BitmapRequest,
        val output: Bitmap
    ) : Result3()

    /** Represents an erroneous [BitmapRequest]. */
    data class Failure(
        override val request: BitmapRequest,
        val error: Throwable,
    ) : Result3()
}
