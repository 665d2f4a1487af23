/*
 * Holds one shared composable lambda that draws a full-width, half-dp horizontal divider over a
 * faint translucent black background.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object DividerSingletons {
    val DividerLambda: @Composable () -> Unit =
        @Composable {
            // The background modifier fills the divider's full width behind the line, so the tint
            // spans the row even where the line itself draws.
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0x1A000000)),

                thickness = 0.5.dp
            )
        }
}
