package unnamed

import androidx.annotation.FloatRange
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

/**
 * Colors of a simple button.
 *
 * @property alpha Alpha value between 0 and 1.
 * @property backgroundColor The background color of the button.
 * @property textColor The text color of the button.
 * @property iconTint Optional [ColorFilter] for the icon.
 */
@Immutable
data class SimpleButtonColors(
    @FloatRange(from = 0.0, to = 1.0) val alpha: Float,
    val backgroundColor: Color,
    val textColor: Color,
    val iconTint: ColorFilter?
)
