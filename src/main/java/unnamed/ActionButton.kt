package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralbenex.aiartist.R

/**
 * The AI painting stages' round Go button. It stays clickable when not enabled, only dimmed: the
 * stages answer a click on a dimmed button themselves (a toast instead of generating).
 */
object ActionButton {

    @Composable
    fun Content(
        enabled: Boolean,
        modifier: Modifier = Modifier,
        size: Dp = 60.dp,
        onClick: () -> Unit,
    ) {
        Image(
            painter = painterResource(R.drawable.ai_artist_go),
            contentDescription = null,
            modifier = modifier
                .size(size)
                .alpha(if (enabled) 1f else 0.5f)
                .clickable(onClick = onClick),
        )
    }
}
