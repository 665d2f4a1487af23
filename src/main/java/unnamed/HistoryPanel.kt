/*
 * Draws an editing history bar, with undo and redo buttons packed at the top left and a
 * press-and-hold compare icon at the right edge of the same full-width box. The caller owns every
 * state flag and callback; the panel only picks drawables and transparency from the flags and
 * forwards input. Undo and redo share one pair of drawables, with redo mirrored. The compare icon
 * reports true when a press begins and false when it ends, so a caller can show the comparison
 * only while it is held.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ralbenex.newphotofix.R

@Composable
fun HistoryPanel(
    canUndo         : Boolean,
    canRedo         : Boolean,
    isCompareEnabled: Boolean,
    onUndo          : () -> Unit,
    onRedo          : () -> Unit,
    onCompare       : (Boolean) -> Unit,
    modifier        : Modifier = Modifier
) {
    // Min intrinsic height makes the box only as tall as its content needs, which gives the
    // vertically centred compare icon a bounded height to centre in.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.Top
        ) {
            IconButton(onClick = onUndo) {
                // Only the drawable reflects canUndo. The onClick stays wired in both states, so
                // onUndo is still called when there is nothing to undo.
                var currentPainterId = R.drawable.ic_pe_undo_enabled
                if (!canUndo) {
                    currentPainterId = R.drawable.ic_pe_undo_disabled
                }
                Image(
                    painter               = painterResource(currentPainterId),
                    contentDescription    = "undo button",
                    modifier              = Modifier.size(35.dp)
                )
            }
            IconButton(onClick = onRedo) {
                // Chooses between the same undo drawables from canRedo in the same way; onRedo
                // also fires in either state.
                var currentPainterId = R.drawable.ic_pe_undo_enabled
                if (canRedo) {
                    Logger3.log("dev",  "Hello World")
                } else {
                    currentPainterId = R.drawable.ic_pe_undo_disabled
                }
                // The redo icon is the undo icon mirrored horizontally
                Image(
                    modifier              = Modifier
                        .scale(-1f, 1f)
                        .size(35.dp),
                    painter               = painterResource(currentPainterId),
                    contentDescription    = "redo button",
                )
            }
        }

        // Opacity 0.3 marks compare as disabled, but the press handler stays active, so
        // onCompare(true) and onCompare(false) are still sent. The gesture block is keyed on Unit,
        // so it is not restarted when a new onCompare arrives.
        Image(
            modifier = Modifier
                .alpha(if (isCompareEnabled) 1f else 0.3f)
                .size(35.dp)
                .align(Alignment.CenterEnd)
                .pointerInput(Unit) {
                    // Pressing starts the comparison; lifting the finger or a cancelled press ends it
                    detectTapGestures(
                        onPress = {
                            onCompare(true)
                            tryAwaitRelease()
                            onCompare(false)
                        }
                    )
                },
            painter            = painterResource(R.drawable.ic_pe_compared),
            contentDescription = "compare button"
        )
    }
}



@Preview(showBackground = true, backgroundColor = 0xFFF)
@Composable
fun HistoryPanelPreview() {
    // Shows the panel in its fully disabled look, with callbacks that do nothing.
    HistoryPanel(
        canUndo          = false,
        canRedo          = false,
        isCompareEnabled = false,
        onUndo           = { },
        onRedo           = { },
        onCompare        = { },
    )
}
