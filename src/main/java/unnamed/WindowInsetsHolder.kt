/*
 * A WindowInsets whose value is held in Compose mutable state, so one instance can be handed out
 * once and changed later through setInsets. Each side getter delegates to the current value, so
 * readers of a side pick up the new insets, and the default is zero on every side.
 */
package unnamed

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class WindowInsetsHolder(
    insets: WindowInsets = WindowInsets(
        0,
        0,
        0,
        0
    )
) : WindowInsets {

    /**
     * Reads go through this state in every getter, so composition or layout that reads a side is
     * notified when setInsets replaces the value.
     */
    private val insetsState = mutableStateOf(insets)

    val insets: WindowInsets
        get() = insetsState.value

    fun setInsets(insets: WindowInsets) {
        insetsState.value = insets
    }

    override fun getBottom(density: Density): Int = insets.getBottom(density)

    override fun getLeft(density: Density, layoutDirection: LayoutDirection): Int =
        insets.getLeft(density, layoutDirection)

    override fun getRight(density: Density, layoutDirection: LayoutDirection): Int =
        insets.getRight(density, layoutDirection)

    override fun getTop(density: Density): Int = insets.getTop(density)
}
