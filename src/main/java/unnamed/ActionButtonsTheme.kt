/*
 * Groups action-button layout values: padding, spacing as a plain Int, and icon, shadow and
 * click-extension sizes in Dp.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * Compose treats instances as stable and may skip recomposing readers.
 */
@Immutable
data class ActionButtonsTheme(
    val layoutPadding: PaddingValues,
    val buttonSpacing: Int,
    val faceButtonIconSize: Dp,
    val comparedButtonIconSize: Dp,
    val buttonCircleShadowSize: Dp,
    val buttonClickExtensionSize: Dp,
)
