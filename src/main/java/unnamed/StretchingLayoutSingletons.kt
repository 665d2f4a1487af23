/*
 * Holds four shared composable lambdas for a BoxScope: one draws nothing, one draws a full-size
 * translucent scrim, and two draw full-width fixed-height boxes with vertical gradients and thick
 * borders.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object StretchingLayoutSingletons {
    /**
     * Draws nothing and can serve as a no-op slot.
     */
    val EmptyLambda: @Composable BoxScope.() -> Unit = {}

    /**
     * Modifiers draw in chain order, so the magenta fill sits under the opaque white-to-red
     * gradient and stays hidden, and the 10dp black border paints on top of both across the 500dp
     * height.
     */
    val MagentaGradientLambda: @Composable BoxScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Magenta)
                .height(500.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.White, Color.Red)
                    )
                )
                .border(10.dp, Color.Black)
        )
    }

    /**
     * Despite its name, this draws a Spacer filling the whole box with half-transparent black.
     */
    val EmptyContent: @Composable (BoxScope.() -> Unit) = {
        Spacer(Modifier.fillMaxSize().background(Color(0x80000000)))
    }

    /**
     * Like the magenta box, but 700dp tall with a yellow-to-green gradient and a cyan border, and
     * with no fill under the gradient.
     */
    val YellowGreenLambda: @Composable (BoxScope.() -> Unit) = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(700.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.Yellow, Color.Green)
                    )
                )
                .border(10.dp, Color.Cyan)
        )
    }
}
