/*
 * Shows a slim banner saying media access is only partial, with a button that asks again for the
 * given permission. GalleryPartialMediaPermission registers the dismiss callback on a MediaPager,
 * reads that pager's granted state for the permission and animates PartialMediaPermissionTip in
 * and out. Tapping the tip's button passes the permission back to the same MediaPager through
 * request. The default MediaPager is created once through remember, so it and its callback outlive
 * recomposition.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.album.R

@Composable
fun GalleryPartialMediaPermission(
    state: MediaPager = rememberPartialMediaPermissionState(),
    permission: MediaPermissionType,
    onDismiss: PermissionCallback
) {
    // Called on every recomposition, passing the current onDismiss each time.
    state.setCallback(onDismiss)
    // The banner is shown only while the permission is not granted. Because the condition reads a
    // Compose State, a change in that state recomposes this call and animates the banner in or
    // out.
    AnimatedVisibility(
        visible = !state.permissionGrantedState(permission).isPermissionGranted(),
        enter = slideInVertically() + expandVertically(),
        exit = shrinkVertically() + slideOutVertically()
    ) {
        PartialMediaPermissionTip(state, permission)
    }
}

@Composable
fun PartialMediaPermissionTip(state: MediaPager, permission: MediaPermissionType) {
    // The row has a fixed height of 40dp. The message takes the leftover width through weight(1f),
    // so the add button keeps its natural size.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(Color(0x0A0F172A))
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.album_partial_media_permission_tip),
            modifier = Modifier.weight(1f),
            color = Color(0xCC0F172A),
            fontSize = 12.sp,
        )
        // clickable comes before background and padding, so the tap area covers the whole pill,
        // padding included.
        Text(
            text = stringResource(R.string.album_add),
            color = Color.White,
            fontSize = 11.sp,
            modifier = Modifier
                .clickable { state.request(permission) }
                .background(Color(0xFF3D73FF), shape = RoundedCornerShape(50))
                .padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}

/**
 * Reading value during composition subscribes the caller to later changes of this State.
 */
fun State<Boolean>.isPermissionGranted(): Boolean {
    return value
}

@Composable
fun rememberPartialMediaPermissionState() = remember {
    // remember has no keys, so this call site keeps one MediaPager for as long as it stays in
    // composition.
    MediaPager.create()
}
