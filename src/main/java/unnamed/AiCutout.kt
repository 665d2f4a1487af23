/*
 * Shows a small clickable pill-shaped label, but only 200 ms after it enters composition.
 * produceState starts at false and flips to true once the delay ends. isStateTrue reads that state
 * during composition, so the label appears on the recomposition that follows the flip.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telsatec.oneclickcutout.R
import kotlinx.coroutines.delay

@Composable
fun AiCutout(
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // There are no keys, so the coroutine runs once each time this enters composition. Leaving and
    // re-entering composition restarts the delay.
    val state = produceState(initialValue = false) {
        delay(200)
        value = true
    }
    if (isStateTrue(state = state)) {
        Text(
            text = stringResource(R.string.one_ai_cutout),
            modifier = modifier
                .clickable(onClick = onClick)
                .solidBorder(
                    4.dp,
                    0.dp,
                    2.dp,
                    Color(0x0F000000),
                    Color.White,
                    CircleShape,
                )
                .padding(horizontal = 10.dp, vertical = 6.dp),
            color = Color(0xFF0F172A),
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

internal fun isStateTrue(state: State<Boolean>): Boolean {
    return state.value
}
