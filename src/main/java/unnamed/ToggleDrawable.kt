/*
 * A CropRatio that forwards its drawable, width, height and alpha to one of two wrapped sources,
 * chosen by a mutable flag. toggle() flips the flag, and setUseAlternate sets it directly. Nothing
 * is cached, so every read reflects the flag's value at that moment.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable

class ToggleDrawable(
    private val normalDrawable: CropRatio,
    private val alternateDrawable: CropRatio,
    private var useAlternate: Boolean = false
) : CropRatio(0f, 0f, 0) {
    override val type: Int = 2

    override fun getDrawable(context: Context): Drawable? {
        return currentSource().getDrawable(context)
    }

    override val width: Float
        get() = currentSource().width

    override val height: Float
        get() = currentSource().height

    override val alpha: Float
        get() = currentSource().alpha

    /**
     * Always reports true, because every call changes which source is active.
     */
    override fun toggle(): Boolean {
        useAlternate = !useAlternate
        return true
    }

    fun currentSource(): CropRatio =
        if (useAlternate) alternateDrawable else normalDrawable

    /**
     * Returns false when the flag already equals value, so callers can tell whether the active
     * source actually changed.
     */
    fun setUseAlternate(value: Boolean): Boolean {
        if (useAlternate == value) return false
        useAlternate = value
        return true
    }
}
