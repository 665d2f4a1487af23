/*
 * Draws a loading spinner on a Canvas by handing drawing to a remembered RotatingDotRing and
 * animating that ring toward new style values.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun ChrysanthemumLoading(
    modifier: Modifier,
    color: Color = Color.White,
    strokeWidth: Dp = 0.dp,
    progress: Float = 0.5f,
    strokeCap: StrokeCap = StrokeCap.Butt,
    dotCount: Int = 12
) {

    // A new ring is created only when strokeCap or dotCount changes, and other parameter changes
    // reuse the existing one.
    val spinnerStateRef = rememberUpdatedState(
        remember(strokeCap, dotCount) { RotatingDotRing(color, strokeWidth, progress, strokeCap, dotCount) }
    )
    // A change to color or strokeWidth cancels the running effect and starts animate again with
    // the current targets.
    LaunchedEffect(color, strokeWidth) {
        spinnerStateRef.value.animate(
            targetColor = color,
            targetStrokeWidth = strokeWidth,
            targetRadiusFraction = progress
        )
    }

    Canvas(modifier = modifier) {
        // Reads the ref at draw time, so the latest ring instance is the one drawn.
        spinnerStateRef.value.draw(this)
    }
}
