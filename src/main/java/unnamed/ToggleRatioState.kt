/*
 * Wraps two crop ratios behind a single CropRatio and forwards the ratio, drawable, icon, size and
 * label calls to whichever one a flag selects. The flag is Compose snapshot state, so changing it
 * through toggle, setToggled or updateToggled recomposes anything that reads a forwarded value.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ToggleRatioState(
    private val one: CropRatio,
    private val two: CropRatio,
    private val initToggle: Boolean = false,
) : CropRatio(0f, 0f, 0) {
    /**
     * Starts at initToggle, where false selects one and true selects two.
     */
    private var state by mutableStateOf(initToggle)

    override val type: Int = 2

    override val ratio: Float get() = selected.ratio

    override fun getDrawable(context: Context): Drawable? = selected.getDrawable(context)

    override fun getIconRes(): Int = selected.getIconRes()

    override fun getWidthDp(): Float = selected.getWidthDp()

    override fun getHeightPx(): Int = selected.getHeightPx()

    override fun toggle(): Boolean {
        state = !state
        return true
    }

    val selected: CropRatio
        get() = if (state) two else one

    val isToggled
        get() = state

    fun setToggled(value: Boolean) {
        state = value
    }

    /**
     * Returns whether the value changed. For example, if the state is false and value is false, it
     * returns false and writes nothing.
     */
    fun updateToggled(value: Boolean): Boolean {
        if (state == value) return false
        state = value
        return true
    }

    override fun label(context: Context): String = selected.label(context)

    override fun getHeightDp(): Float = selected.getHeightDp()

    override fun toString(): String {
        return "ToggleRatioState(isToggle=$state, one=$one, two=$two, initToggle=$initToggle)"
    }
}
