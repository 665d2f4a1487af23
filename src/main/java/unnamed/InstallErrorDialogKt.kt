/*
 * Shows an install error as a navigation dialog destination for InstallResultRoute. addErrorDialog
 * registers the destination. Its content reads errorState from the route, maps it to a message
 * with getErrorMessage, and pops the route off the back stack when OK is pressed. errorDialogUi is
 * the stateless layout shared by that destination and the preview.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.dialog
import androidx.navigation.toRoute
import com.ralbenex.commont.R
import com.ralbenex.delivery.R as DeliveryR

/**
 * inclusive = true removes the InstallResultRoute entry itself along with any entries above it.
 */
fun NavHostController.popDialogBackStack() {
    popBackStack<InstallResultRoute>(true)
}

@Composable
fun NavBackStackEntry.installErrorDialogContent(controller: NavHostController) {
    // errorState comes from the route's arguments and is passed as is to getErrorMessage.
    val errorState = toRoute<InstallResultRoute>().errorState
    errorDialogUi(errorState) {
        controller.popDialogBackStack()
    }
}

@Preview
@Composable
fun errorDialogPreview() {
    // -1 previews the module unavailable message with a click handler that does nothing.
    errorDialogUi(-1) {

    }
}

@Composable
fun errorDialogUi(state: Int, onClick: () -> Unit) {
    // Title, message, divider and a full-width OK button, stacked top to bottom on a white card
    // with 8 dp corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.dialog_tip),
            modifier = Modifier.padding(top = 14.dp, start = 20.dp, end = 20.dp),
            color = TelsaTecColors.instance.textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )

        Text(
            text = getErrorMessage(state),
            modifier = Modifier.padding(top = 30.dp, start = 30.dp, end = 30.dp),
            color = TelsaTecColors.instance.textColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        HorizontalDivider(
            modifier = Modifier.padding(top = 36.dp),
            color = TelsaTecColors.instance.disabledContainerColor
        )

        // onClick is the only way this layout reports back; RectangleShape keeps the button's
        // corners square under the divider.
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RectangleShape,
            colors = TelsaTecColors.instance.createButtonColorsAuto(
                Color.Transparent,
                TelsaTecColors.instance.primaryColor
            )
        ) {
            Text(text = stringResource(id = android.R.string.ok))
        }
    }
}

@Composable
@Stable
fun getErrorMessage(errorCode: Int): String {
    // Codes -1 to -5 each pick their own message; every other value, including 0 or any positive
    // code, falls back to the network error text.
    return stringResource(
        when (errorCode) {
            -1 -> DeliveryR.string.fm_module_unavailable
            -2 -> DeliveryR.string.fm_network_error
            -3 -> DeliveryR.string.fm_access_denied
            -4 -> DeliveryR.string.fm_insufficient_storage
            -5 -> DeliveryR.string.fm_play_store_not_found
            else -> DeliveryR.string.fm_network_error
        }
    )
}

fun NavGraphBuilder.addErrorDialog(controller: NavHostController) {
    // With dismissOnClickOutside = false, tapping outside leaves the dialog open; the OK button
    // pops the route.
    dialog<InstallResultRoute>(
        dialogProperties = DialogProperties(
            dismissOnClickOutside = false
        )
    ) {
        it.installErrorDialogContent(controller)
    }
}
