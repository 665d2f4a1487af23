/*
 * Default dimensions and text size for a facial remodeling effect panel, covering the reset
 * button, list padding, item size and spacing, and icon.
 */
package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Compose can skip recomposing a reader when an equal style is passed again.
 */
@Immutable
data class FacialRemodelingEffectStyle(
    val resetPaddingStart: Dp = 15.dp,
    val resetButtonWidth: Dp = 68.dp,
    val listHorizontalPadding: Dp = 16.dp,
    val itemHeight: Dp = 90.dp,
    val itemSpacing: Dp = 8.dp,
    val minItemWidth: Dp = 60.dp,
    val iconSize: Dp = 25.dp,
    val fontSize: TextUnit = 12.sp,
)
