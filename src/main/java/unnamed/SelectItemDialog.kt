package unnamed

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralbenex.usercenter.R

/**
 * Asks to switch the app icon to [item] while one is picked (nothing shows for null): confirming
 * calls [onSwitchIcon], cancelling or dismissing calls [onClose].
 */
@Composable
fun showSelectItemDialog(item: AppIcon?, onClose: () -> Unit, onSwitchIcon: () -> Unit) {
    if (item == null) return
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(stringResource(R.string.change_app_icon_title)) },
        text = { Text(stringResource(R.string.change_app_icon_tip3)) },
        confirmButton = {
            TextButton(onClick = onSwitchIcon) { Text(stringResource(R.string.change_app_icon_sure)) }
        },
        dismissButton = {
            TextButton(onClick = onClose) { Text(stringResource(android.R.string.cancel)) }
        },
    )
}
