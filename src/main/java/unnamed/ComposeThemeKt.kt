/*
 * Wraps screen content in a top-start Box whose background depends on the adaptive UI value, inset
 * by the system bars, inside a no-ripple indication scope; a separate Modifier helper draws a soft
 * shadow with a white border through solidBorder.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState

@Composable
fun AiExtensionTheme(
    content: @Composable () -> Unit,
) {
    WithNoRippleIndication {
        val scaleValue by rememberAdaptiveUiValuesState()

        Box(
            modifier = Modifier
                .then(
                    if (scaleValue == 1) {
                        Modifier.background(Color.White)
                    } else {
                        Modifier.background(Color(0xFFFAFAFA))
                    }).systemBarsPadding()
                .consumeOtherPointers(),
            propagateMinConstraints = false,
            contentAlignment = Alignment.TopStart,

            ) {
            content()
        }
    }
}

/**
 * Shadow is a faint black with 6dp blur, shifted 6dp straight down; shape defaults to a circle.
 */
fun Modifier.shadowModifier(
    shape: Shape = CircleShape,
): Modifier = solidBorder(
    blurRadius = 6.dp,
    offsetX = 0.dp,
    offsetY = 6.dp,
    shadowColor = Color(0x0F000000),
    borderColor = Color.White,
    shape = shape,
)
