/*
 * Shows a modal prompt offering Cancel and Retry. RetryDialog decides visibility from an integer
 * state and wraps RetryDialogContent, which lays out a centred message above a divider and a row
 * of two equal-width buttons. The caller owns that state and has to change it from inside onRetry
 * or onDismiss, otherwise the dialog stays on screen.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ralbenex.newphotofix.R

@Composable
fun RetryDialog(showState: Int, onRetry: () -> Unit, onDismiss: () -> Unit) {
    // Only the value 1 shows the dialog; any other value, including 0 or a negative, renders
    // nothing.
    if (showState == 1) {
        // Back presses and outside taps are turned off, so the two buttons are the only way out of
        // the dialog.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
        ) {
            RetryDialogContent(onRetry, onDismiss)
        }
    }
}

@Composable
fun RetryDialogContent(onRetry: () -> Unit, onDismiss: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(color = Color.White, RoundedCornerShape(8.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.imagefix_adjust_retry_dialog_content),
            modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 30.dp),
            color = TelsaTecColors.textColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        HorizontalDivider(
            color = TelsaTecColors.disabledContainerColor,
            modifier = Modifier.padding(top = 20.dp)
        )

        // IntrinsicSize.Min sizes the row to its children's minimum intrinsic height, so the
        // VerticalDivider spans exactly the button height instead of stretching unbounded.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Both buttons take weight 1f and split the row evenly on either side of the divider;
            // this one calls onDismiss and the second one calls onRetry.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.textButtonColors(
                    contentColor = TelsaTecColors.textColor
                ),
                content = { Text(stringResource(com.ralbenex.commont.R.string.dialog_cancel)) }
            )

            VerticalDivider(color = TelsaTecColors.disabledContainerColor)

            TextButton(
                onClick = onRetry,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.textButtonColors(
                    contentColor = TelsaTecColors.primaryColor
                ),
                content = { Text(stringResource(com.ralbenex.commont.R.string.dialog_confirm)) }
            )
        }
    }
}

/**
 * The preview shows only the content with no-op callbacks, since the Dialog wrapper would need a
 * showState of 1.
 */
@Preview
@Composable
fun RetryDialogPreview() {
    RetryDialogContent({}, {})
}
