/*
 * Shows a dialog that asks the user to start an install and registers it as a navigation dialog
 * destination. RequestInstallDialogUI only draws and forwards taps to its two callbacks.
 * requestInstallDialog supplies those callbacks: confirm moves to InstallRoute, and dismiss pops
 * this dialog. Both callbacks ignore the tap whenever BaseActivity.isFastClick() returns true.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.dialog
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity

@Composable
fun RequestInstallDialogUI(
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    // The shape is used only for the background, so children are not clipped to the rounded
    // corners.
    val shape = RoundedCornerShape(8.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = shape,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Its own align(Center) overrides the Box's TopStart, so the title stays centred even
            // though the close button sits in the same Box.
            Text(
                text = stringResource(id = R.string.dialog_tip),
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(top = 14.dp),
                color = TelsaTecColors.textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
            // Placed in the same Box at TopEnd, the close button overlaps the title row instead of
            // taking space beside it.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 2.dp, end = 2.dp),
                content = DialogStyles.closeButtonContent(),
            )
        }
        // The message comes from a second resource package, with
        // InstallStateCodec.requestContentValue() filled in as its format argument.
        Text(
            text = stringResource(
                id = com.telsatec.facemosaic.R.string.fm_request_content,
                InstallStateCodec.requestContentValue()
            ),
            modifier = Modifier.padding(top = 20.dp, start = 30.dp, end = 30.dp),
            color = TelsaTecColors.textColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
        val confirmButtonColor = TelsaTecColors.createButtonColors(
            TelsaTecColors.primaryColor,
            Color.White
        )
        // widthIn caps the incoming max width at 284dp before fillMaxWidth takes 72% of it. A
        // 360dp column therefore gives about 204dp, and a 250dp column gives 180dp.
        Button(
            onClick = onConfirm,
            modifier = Modifier
                .padding(top = 24.dp, bottom = 20.dp)
                .align(Alignment.CenterHorizontally)
                .widthIn(max = 284.dp)
                .fillMaxWidth(0.72f),
            colors = confirmButtonColor,
            content = DialogStyles.confirmButtonContent(),
        )

    }
}

fun NavGraphBuilder.requestInstallDialog(controller: NavHostController) {
    // Taps outside the dialog do nothing, so it closes only through the close button, system Back,
    // or the confirm navigation.
    dialog<RequestInstallDialog>(
        dialogProperties = DialogProperties(
            dismissOnClickOutside = false,
        )
    ) {
        RequestInstallDialogUI(
            onConfirm = {
                if (!BaseActivity.isFastClick()) {
                    controller.navigate(InstallRoute) {
                        launchSingleTop = true
                        // Removing this dialog as well means Back from the install progress skips it.
                        // launchSingleTop stops a second progress dialog from being stacked.
                        popUpTo<RequestInstallDialog> {
                            inclusive = true
                        }
                    }
                }
            },
            onDismiss = {
                if (!BaseActivity.isFastClick()) {
                    // Pops only this dialog and returns to the destination below it.
                    controller.popBackStack()
                }
            },
        )
    }
}

/**
 * The default no-op callbacks let the preview render without a controller.
 */
@Preview
@Composable
fun RequestInstallDialogPreview() {
    RequestInstallDialogUI()
}
