/*
 * Builds the page's rows with permissionItems and keeps them in remembered state, which the
 * ON_RESUME effect replaces with a fresh list. Each row shows the item's name, its description and
 * a granted or denied label. A tap only passes the item to onItemClick; the page never requests or
 * opens anything itself, so the caller decides what a tap does.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.ralbenex.usercenter.R

/**
 * The permission management page: the runtime permissions the app asks for (camera, storage,
 * audio recording, notifications), each with its use and whether it is granted. The states are
 * read again whenever the page resumes, e.g. after the system settings page. [onItemClick] gets the
 * tapped item.
 */
@Composable
fun PermissionManagementScreen(onBack: () -> Unit, onItemClick: (PermissionItem) -> Unit) {
    val context = LocalContext.current
    // Computed once on first composition and kept across recompositions; without the resume effect
    // below, the states would stay as they were when the page first opened.
    var items by remember { mutableStateOf(permissionItems(context)) }
    // Runs on each ON_RESUME of the current lifecycle owner. Assigning a new list recomposes the
    // rows with fresh grant states, e.g. after the user changes a permission in the system
    // settings.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        items = permissionItems(context)
    }
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        TitleTopBar(title = R.string.permission_management, onClick = onBack)
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // No key is given, so rows are tracked by position.
            items(items) { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onItemClick(item) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Takes the width left over, so the status label stays at the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = stringResource(item.name), color = Color(0xFF333333), fontSize = 15.sp)
                        Text(
                            text = stringResource(item.description),
                            color = Color(0xFF999999),
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                    Text(
                        text = stringResource(
                            if (item.isGranted) R.string.permission_status_granted else R.string.permission_status_denied
                        ),
                        color = Color(0xFF666666),
                        fontSize = 13.sp,
                        modifier = Modifier.padding(start = 12.dp),
                    )
                }
            }
        }
    }
}

/** The app's runtime permissions as they stand now; storage and notifications follow the SDK level. */
private fun permissionItems(context: Context): List<PermissionItem> {
    // TIRAMISU is API 33. From there the storage row asks for READ_MEDIA_IMAGES and
    // READ_MEDIA_VIDEO, and below it for the two external-storage permissions.
    val storage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    // Mutable so that the notification row can be appended; the order is camera, storage, audio
    // recording, then notifications.
    val items = mutableListOf(
        PermissionItem(
            R.string.permission_camera, R.string.permission_camera_desc,
            arrayOf(Manifest.permission.CAMERA),
            PermissionUtils.isPermissionGranted(context, Manifest.permission.CAMERA)
        ),
        PermissionItem(
            R.string.permission_storage, R.string.permission_storage_desc,
            storage,
            PermissionUtils.hasMediaAccess(context)
        ),
        PermissionItem(
            R.string.permission_audio_recording, R.string.permission_audio_recording_desc,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            PermissionUtils.isPermissionGranted(context, Manifest.permission.RECORD_AUDIO)
        ),
    )
    // Only listed from API 33, where posting notifications became a runtime permission; on older
    // devices the page has three rows.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        items += PermissionItem(
            R.string.permission_post_notifications, R.string.permission_post_notifications_desc,
            arrayOf(PermissionUtils.NOTIFICATION_PERMISSION),
            PermissionUtils.hasNotificationPermission(context)
        )
    }
    // A new list on every call, so each resume replaces the state instead of changing the old
    // list.
    return items
}
