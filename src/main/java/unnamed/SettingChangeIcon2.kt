/*
 * Renders the app-icon setting: a title and a row of icon tiles, with the currently enabled icon
 * marked as selected. Tapping a tile stores it as a pending choice, which opens
 * showSelectItemDialog. Closing the dialog clears that choice, and confirming swaps which icon is
 * enabled. Three remembered states tie this together: the selected icon, the pending choice, and a
 * loading flag that blocks new taps once a switch has started.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.usercenter.R

object SettingChangeIcon2 {

    val composable: @Composable () -> Unit = @Composable {
        val context: Context = LocalContext.current
        val iconList = appIcons()
        val selectIcon =
            remember { mutableStateOf(iconList.firstOrNull { it.isEnabled(context) } ?: iconList.first()) }
        val showSwitchLoading = remember { mutableStateOf(false) }
        // Non-null means the confirm dialog is shown for that icon; null hides it.
        val canSwitchIcon = remember { mutableStateOf<AppIcon?>(null) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
        ) {
            Text(
                stringResource(R.string.change_app_icon),
                color = Color(0xFF333333),
                fontSize = 14.sp
            )
            Row(
                modifier = Modifier
                    .padding(top = 9.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 14.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Each tile is marked selected by equality with selectIcon. A tap while a switch
                // is loading is dropped. Otherwise it records an analytics event and opens the
                // dialog through canSwitchIcon.
                iconList.forEach { icon ->
                    AppIconItem(
                        modifier = Modifier.size(68.dp),
                        icon = icon,
                        borderWidth = 4.dp,
                        padding = 2.dp,
                        cornerRadius = 12.dp,
                        selected = selectIcon.value == icon,
                        onClick = {
                            // 切换进行中时忽略新的选择
                            if (showSwitchLoading.value) return@AppIconItem
                            Analytics.onChangeIcon()
                            canSwitchIcon.value = it
                        }
                    )
                }
            }
        }
        // On confirm, the UI selection moves first, then the old icon is disabled before the new
        // one is enabled, both with the application context. Finally the pending choice is
        // cleared, which closes the dialog. A null pending choice makes confirm a no-op.
        showSelectItemDialog(
            item = canSwitchIcon.value,
            onClose = {
                canSwitchIcon.value = null
            },
            onSwitchIcon = {
                val preSwitchIcon = canSwitchIcon.value
                if (preSwitchIcon == null) return@showSelectItemDialog
                showSwitchLoading.value = true
                val preIcon = selectIcon.value
                selectIcon.value = preSwitchIcon
                preIcon.disable(context.applicationContext)
                preSwitchIcon.enable(context.applicationContext)
                canSwitchIcon.value = null
            }
        )
    }

}
