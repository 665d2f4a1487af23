/*
 * Bundles a stack header's modifiers, layout flags and sizes into one value, so a single object
 * carries all of them.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * As a data class, it compares and copies across all seven fields.
 */
data class StackHeadConfig(
    val backgroundModifier: Modifier,
    val columnPaddingModifier: Modifier,
    val contentPaddingModifier: Modifier,
    val isLandscape: Boolean,
    val showDivider: Boolean,
    val circleRadius: Dp,
    val contentPadding: Dp,
)
