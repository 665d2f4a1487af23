/*
 * Bundles an action chip's composable content, label and enabled and disabled content and
 * container colors, defaulting to white on translucent black.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ActionChipStyle(
    val content: @Composable () -> Unit,
    val label: String,
    val contentColor: Color = Color.White,
    val disabledContentColor: Color = Color.White,
    val containerColor: Color = Color.Black.copy(alpha = 0.6f),
    val disabledContainerColor: Color = Color.Unspecified,
)
