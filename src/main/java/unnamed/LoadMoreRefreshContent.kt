/*
 * Draws the 30 dp footer row for pull-to-refresh and load-more. While pulled but not loading, the
 * refresh icon spins next to the pull text. With zero progress the icon shows without turning.
 * While loading, only the loading text is shown.
 */
package unnamed

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LoadMoreRefreshContent(item: SearchItem, isLoading : Boolean = false) {
    // Example: progress 0.4 with isLoading false gives true; progress 0 or any loading state gives
    // false.
    val isAlign = !isLoading && item.progress != 0f
    // the icon only spins while pulled and not yet loading
    val angle = if (isAlign) rememberInfiniteTransition().animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1000,
                delayMillis = 0,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        )
    ).value else 0f
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
        modifier = Modifier
            .fillMaxWidth()
            .height(30.dp)
    ) {
        // The icon and its 10-unit spacer are dropped while loading, so the text sits centred
        // alone.
        if (!isLoading) {
            Image(painter = RefreshStrings.instance.refreshIcon(), modifier = Modifier
                    .size(20.dp)
                    .rotate(angle), contentDescription = "")
            Spacers.horizontalSpace(10)
        }
        Text(text = if (isLoading) RefreshStrings.instance.loadingText() else RefreshStrings.instance.pullText(), color = ColorPalette.paletteColorOne, fontSize = 14.sp)
    }
}
