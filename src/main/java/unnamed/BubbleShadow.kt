/*
 * Immutable value pairing a shadow elevation with ambient and spot colors, both defaulting to
 * DefaultShadowColor.
 */
package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.DefaultShadowColor
import androidx.compose.ui.unit.Dp

@Immutable
data class BubbleShadow(val elevation: Dp,
                        val ambientColor: Color = DefaultShadowColor,
                        val spotColor: Color = DefaultShadowColor)
