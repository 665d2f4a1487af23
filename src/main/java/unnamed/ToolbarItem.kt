package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * One icon of the top bar. The same icon serves every mode (0 normal, 1 disabled, 2 selected);
 * mode-specific tint and alpha can be given, and Color.Unspecified draws the icon untinted.
 */
@Immutable
data class ToolbarItem(
    @DrawableRes val iconRes: Int,
    val tintColor: Color = Color.Unspecified,
    val disabledColor: Color = tintColor,
    val checkedColor: Color = tintColor,
    val alpha: Float = 1f,
    val disabledAlpha: Float = 1f,
    val checkedAlpha: Float = 1f,
    val flipHorizontal: Boolean = false,
    val flipVertical: Boolean = false
) {
    val normalIcon: Int get() = iconRes
    val disabledIcon: Int get() = iconRes
    val selectedIcon: Int get() = iconRes
    val normalTint: Color get() = tintColor
    val disabledTint: Color get() = disabledColor
    val selectedTint: Color get() = checkedColor
    val normalAlpha: Float get() = alpha
    val selectedAlpha: Float get() = checkedAlpha
}
