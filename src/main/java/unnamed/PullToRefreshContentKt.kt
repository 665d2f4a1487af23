/*
 * Renders the pull-to-refresh header row, which changes with the layout's refresh state.
 * Refreshing shows a continuously spinning icon. Dragging shows an arrow that turns 180° once the
 * pull passes the threshold. The label text follows the same state and threshold test. Stop shows
 * only the text.
 */
package unnamed

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

@Composable
fun PullToRefreshContent(layoutState: RefreshLayoutState) {
    // Reading through the delegate lets this composable pick up changes to the refresh state when
    // it recomposes.
    val state by remember { layoutState.refreshState }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(35.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        when (state) {
            // Stop draws no icon and no spacer, only the label that follows.
            RefreshState.Stop -> Unit
            RefreshState.Refreshing -> {
                val infiniteTransition = rememberInfiniteTransition()
                // Turns the icon 0 to 360° every 1000 ms at a constant speed, restarting from 0
                // instead of reversing, so the spin looks seamless.
                val angle by infiniteTransition.animateFloat(
                    initialValue = 0f,
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 1000, easing = LinearEasing),
                        repeatMode = RepeatMode.Restart,
                    ),
                )
                Image(
                    RefreshStrings.resources.refreshIcon(),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp).rotate(angle)
                )
                // Keeps a gap of 10 between the icon and the label. It is added only in the
                // branches that draw an icon.
                horizontalSpace(10)
            }

            RefreshState.Dragging -> {
                // The arrow animates to 180° when the absolute offset reaches the threshold and
                // back to 0° below it. abs ignores the pull direction: an offset of −60 with
                // threshold 50 gives 180°, and an offset of 30 gives 0°.
                val startTime by animateFloatAsState(if (abs(layoutState.offset) < layoutState.threshold) 0f else 180f)
                Image(
                    RefreshStrings.resources.arrowIcon(),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp).rotate(startTime)
                )

                horizontalSpace(10)
            }
        }

        val text = when (state) {
            RefreshState.Stop -> RefreshStrings.resources.stopText()
            RefreshState.Refreshing -> RefreshStrings.resources.refreshingText()
            // Uses the same strict less-than test as the arrow, so the label switches to the
            // release text on the same frame the arrow starts turning.
            RefreshState.Dragging ->
                if (abs(layoutState.offset) < layoutState.threshold) RefreshStrings.resources.draggingText()
                else RefreshStrings.resources.releaseText()
        }

        Text(text, color = ColorPalette.paletteColorOne, fontSize = 14.sp)
    }
}
