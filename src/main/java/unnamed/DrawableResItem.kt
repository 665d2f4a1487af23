package unnamed

import androidx.annotation.DrawableRes

/** A puzzle background entry drawn from a drawable resource (the pick-colour, no-texture and similar buttons). */
class DrawableResItem(@DrawableRes private val resId: Int) : PuzzleStateBase() {
    override fun getType(): Int = TYPE

    override fun getPayload(): Any = resId

    @DrawableRes
    fun iconRes(): Int = resId

    override fun equals(other: Any?): Boolean = other is DrawableResItem && other.resId == resId

    override fun hashCode(): Int = resId

    private companion object {
        const val TYPE = 2
    }
}
