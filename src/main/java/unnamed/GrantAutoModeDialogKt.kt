/*
 * Shows a confirmation dialog for switching a mode, driven by a nullable callback held in a
 * MutableState. While the state holds a callback, GrantAutoModeDialog composes a Dialog around
 * GrantAutoModeContent. Confirm runs that callback and then clears the state. Cancel or dismissal
 * only clears it, so the dialog leaves composition without running the callback.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralbenex.body.R

/**
 * The default no-op callbacks let this content render in the Japanese-locale preview without a
 * dialog host or state.
 */
@Preview(locale = "ja")
@Composable
fun GrantAutoModeContent(
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
) {
    // The card has a fixed width of 284dp, a white background and 8dp rounded corners, and its
    // children are centered horizontally.
    Column(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(8.dp))
            .width(284.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.eliminate_acne_mode_switch_des),
            modifier = Modifier.padding(20.dp),
            color = Color(0xCC0F172A),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        // This 1dp line spans the card's width and separates the message from the button row.
        Spacer(modifier = Modifier.fillMaxWidth().height(1.dp).background(color = Color(0x597C7C7C)))
        // Each Box in this 44dp row takes weight 1f, so cancel and confirm split the width
        // equally.
        Row(modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)) {

            // fillMaxSize makes the whole half of the row the tap target, not just the label.
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxSize()
                .clickable(onClick = onCancel),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(id = com.ralbenex.commont.R.string.dialog_cancel),
                    modifier = Modifier.padding(10.dp),
                    color = Color(0xCC0F172A),
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center
                )
            }

            // This 1dp vertical divider fills the row height between the two buttons.
            Spacer(modifier = Modifier.fillMaxHeight().width(1.dp).background(color = Color(0x597C7C7C)))
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxSize()
                .clickable(onClick = onConfirm),
                contentAlignment = Alignment.Center) {
                // The confirm label is colored from TelsaTecColors.instance.primaryColor, while
                // the cancel label uses a fixed dark color.
                Text(
                    text = stringResource(id = com.ralbenex.commont.R.string.dialog_confirm),
                    modifier = Modifier.padding(10.dp),
                    color = TelsaTecColors.instance.primaryColor,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

@Composable
fun GrantAutoModeDialog(state: MutableState<(() -> Unit)?>) {

    // The dialog is composed only while state.value is non-null, so writing null removes it on the
    // next recomposition.
    state.value?.let {
        Dialog(
            onDismissRequest = {
                state.value = null
            }
        ) {
            // Confirm reads state.value at click time, invokes it and then writes null. A callback
            // that stores a new value is therefore overwritten at once.
            GrantAutoModeContent(
                onConfirm = {
                    state.value?.invoke()
                    state.value = null
                },
                onCancel = {
                    state.value = null
                }
            )
        }
    }

}
