/*
 * Chooses and shows one of three modal dialogs from the skin tone controller's current model
 * state: download progress with a cancel action, a busy screen while segmenting, or a failure
 * prompt offering retry, manual paint or close. Each dialog wraps a content composable that draws
 * a white rounded card, and the content composables are also used directly by the previews. User
 * choices go back to the controller through `onModelDownloadCancel` or `applyRange`, and the state
 * it exposes on the next composition decides which dialog, if any, remains.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.res.stringResource
import coil3.compose.AsyncImage
import com.ralbenex.bodybeautify.controller.skintone.ModelState
import com.ralbenex.bodybeautify.controller.skintone.SkinToneController
import com.ralbenex.body.R as BodyR
import com.ralbenex.commont.R
import androidx.compose.ui.window.DialogProperties
import kotlin.ranges.coerceIn

const val PREPARE_TIMEOUT_MS = 30000L

@Composable
fun SkinTonePrepareDialogs(controller: SkinToneController) {
    // Each composition reads `modelState` once and picks a branch, so a new state on recomposition
    // swaps or removes the dialog. `Idle`, `Ready` and `Canceled` render nothing.
    when (val state = controller.modelState) {
        is ModelState.Downloading -> DownloadingDialog(
            progress = state.progress,
            onCancel = controller::onModelDownloadCancel
        )

        ModelState.Segmenting -> LoadingDialog()

        is ModelState.DownloadFailed -> DownloadFailedDialog(
            onRetry = { controller.applyRange(0) },
            onManualPaint = { controller.applyRange(1) },
            onClose = { controller.applyRange(2) }
        )

        ModelState.Idle,
        is ModelState.Ready,
        ModelState.Canceled -> Unit
    }
}

@Composable
fun DownloadingDialog(progress: Int, onCancel: () -> Unit) {
    // Back press and outside taps are turned off and `onDismissRequest` does nothing. The dialog
    // closes only when the cancel action or a state change takes it out of composition.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        DownloadingDialogContent(progress = progress, showCancel = true, onCancel = onCancel)
    }
}

@Composable
fun LoadingDialog() {
    // Offers no cancel action and cannot be dismissed, so it stays until the controller leaves
    // `Segmenting`.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        SkinToneSingletons.processingContent()
    }
}

@Composable
fun DownloadFailedDialog(onRetry: () -> Unit, onManualPaint: () -> Unit, onClose: () -> Unit) {
    // Uses default `DialogProperties`, so back press or an outside tap calls `onClose`, just like
    // the close icon.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties()
    ) {
        DownloadFailedDialogContent(onRetry, onManualPaint, onClose)
    }
}

@Composable
fun DownloadFailedDialogContent(
    onRetry: () -> Unit,
    onManualPaint: () -> Unit,
    onClose: () -> Unit,
) {
    // The outer `Box` lets the close icon sit over the card's top-end corner instead of taking a
    // row of its own.
    Box {
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(8.dp))
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.dialog_tip),
                modifier = Modifier.padding(top = 18.dp),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = TelsaTecColors.textColor
            )
            Text(
                text = stringResource(BodyR.string.skin_tone_model_download_failed),
                modifier = Modifier.padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 20.dp),
                fontSize = 14.sp,
                color = Color(0x990F172A),
                textAlign = TextAlign.Center
            )

            HorizontalDivider(
                color = Color(0xFFE7E7E7)
            )

            // The row is 44dp high and the divider sits between the two buttons. Because each
            // button has `weight(1f)`, they split the width evenly, with manual paint on the left
            // and retry on the right.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                DialogButton(
                    text = stringResource(BodyR.string.skin_tone_manual_paint),
                    color = TelsaTecColors.textColor,
                    onClick = onManualPaint
                )
                DialogVerticalDivider()
                DialogButton(
                    text = stringResource(R.string.dialog_ie_ai_retry),
                    color = TelsaTecColors.primaryColor,
                    onClick = onRetry
                )
            }
        }
        // `clickable` comes before `padding`, so the touch target is 8dp + 24dp + 8dp = 40dp
        // square while the icon draws at 24dp. Passing a null indication means no ripple is shown.
        AsyncImage(
            model = R.drawable.icon_unlock_close,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .clickable(interactionSource = null, indication = null, onClick = onClose)
                .padding(8.dp)
                .size(24.dp)
        )
    }
}

@Composable
fun RowScope.DialogButton(
    text: String,
    color: Color,
    onClick: () -> Unit
) {
    // With `fillMaxHeight`, the whole row-height cell responds to taps, not just the text.
    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .clickable(interactionSource = null, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            color = color,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun DialogVerticalDivider() {
    // Uses the same colour as the horizontal divider above the buttons so the two lines match.
    VerticalDivider(
        color = Color(0xFFE7E7E7)
    )
}

@Preview
@Composable
fun PreviewDownloadFailedDialog() {
    DownloadFailedDialogContent(
        onRetry = {},
        onManualPaint = {},
        onClose = {}
    )
}

@Preview
@Composable
fun PreviewDownloadingDialog() {
    // At 50, the bar in this preview is half full.
    DownloadingDialogContent(progress = 50, showCancel = true, onCancel = {})
}

@Composable
fun DownloadingDialogContent(
    progress: Int,
    showCancel: Boolean,
    onCancel: () -> Unit
) {
    Column(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(8.dp))
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // `progress` is passed as a format argument to both strings. The two texts stack above the
        // bar.
        Text(
            text = stringResource(id = BodyR.string.skin_tone_preparing,progress),
            fontSize = 14.sp,
            color = Color(0xCC0F172A),
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(id = BodyR.string.skin_tone_downloading_model, progress),
            fontSize = 14.sp,
            color = Color(0xCC0F172A),
            textAlign = TextAlign.Center
        )
        // Converts a percentage to the 0..1 fraction the indicator expects. For example, 50 gives
        // 0.5, 130 is clamped to 1.0 and -5 is clamped to 0.0.
        LinearProgressIndicator(
            progress = { (progress / 100f).coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp),
            color = TelsaTecColors.primaryColor,
            trackColor = Color(0x33000000),
            drawStopIndicator = {
                ProgressIndicatorDefaults.drawStopIndicator(
                    drawScope = this,
                    stopSize = 0.dp,
                    color = TelsaTecColors.primaryColor,
                    strokeCap = StrokeCap.Round
                )
            }
        )
        // When false, both the spacer and the cancel row are left out, so the card ends at the
        // progress bar.
        if (showCancel) {
            Spacer(Modifier.height(20.dp))
            // The full-width, 40dp-high area is the tap target, with no ripple because the
            // indication is null.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clickable(interactionSource = null, indication = null, onClick = onCancel),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.dialog_cancel),
                    fontSize = 15.sp,
                    color = Color(0xCC0F172A),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
