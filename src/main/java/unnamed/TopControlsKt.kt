/*
 * Draws the camera screen's control strip in two layouts, a horizontal bar (TopControlBar) and a
 * vertical one (LeftControlBar), which share the same structure. Each holds a close button, a
 * scrollable list of round lens buttons, a hold-to-compare beauty button and a camera toggle
 * button. The caller keeps all state: it passes the camera list and selected id in and receives
 * taps, press start/end and layout positions through callbacks. CardButton is the shared square
 * button used for close and toggle, and lensIconIds maps list positions to lens icons.
 */
package unnamed

import androidx.camera.core.impl.CameraInfoInternal
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.Image
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralbenex.beautycamera.R

/**
 * Icons are picked by a camera's position in activeCameras, not by its id, so only the first six
 * cameras get an icon.
 */
private val lensIconIds = intArrayOf(
    R.drawable.ic_lens_1,
    R.drawable.ic_lens_1x,
    R.drawable.ic_lens_2,
    R.drawable.ic_lens_3,
    R.drawable.ic_lens_4,
    R.drawable.ic_lens_5,
)

/**
 * The radius argument is used as padding that insets the backdrop on every side. The corners
 * themselves are a fixed 30.dp. With the defaults, the backdrop is 52 − 2·10 = 32.dp square.
 */
@Composable
fun CardButton(
    iconRes: Int,
    onClick: () -> Unit,
    size: androidx.compose.ui.unit.Dp = 52.dp,
    contentPadding: androidx.compose.ui.unit.Dp = 18.dp,
    radius: androidx.compose.ui.unit.Dp = 10.dp,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same interaction source survives recomposition. Passing it with indication
    // = null means clicks show no ripple or highlight.
    val interactionSource = remember { MutableInteractionSource() }
    // The outer box takes the full size as its touch target, so taps on the transparent margin
    // around the backdrop still count as clicks.
    Box(
        modifier = modifier
            .size(size)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Drawn first, so it sits under the icon as a backdrop.
        Box(
            modifier = Modifier
                .padding(radius)
                .fillMaxSize()
                .clip(RoundedCornerShape(30.dp))
                .background(Color(0xB3FFFFFF)),
        )
        // The icon side is size − 2·contentPadding. With the defaults that is 52 − 36 = 16.dp; the
        // toggle button passes 12.dp and gets 52 − 24 = 28.dp.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(size - contentPadding * 2),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Reports the close button's own LayoutCoordinates each time it is laid out. LeftControlBar
 * instead reports a pixel offset for the whole column.
 */
@Composable
fun TopControlBar(
    activeCameras: List<Any>,
    selectedCameraId: String?,
    isBeautyDisabled: Boolean,
    onCloseClick: () -> Unit,
    onCameraToggle: () -> Unit,
    onLeftBarItem: (Int, Any) -> Unit,
    onBeautyPressStart: () -> Unit,
    onBeautyPressEnd: () -> Unit,
    onBackButtonBoundsChange: (LayoutCoordinates) -> Unit,
) {
    // Children in order: close button, lens list or filler, beauty button, toggle button. The
    // weighted middle child keeps the last two pinned to the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, end = 15.dp, top = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // onGloballyPositioned fires after each layout pass that places the button, not only once.
        CardButton(
            R.drawable.ic_bc_cross,
            onCloseClick,
            modifier = Modifier.onGloballyPositioned { coords -> onBackButtonBoundsChange(coords) },
        )

        Spacer(modifier = Modifier.width(10.dp))

        // Top bar items
        if (activeCameras.isNotEmpty()) {
            // weight(1f) gives the list whatever width the fixed-size buttons and spacers leave.
            // The list scrolls if the cameras need more room than that.
            LazyRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The raw list element is handed back to onLeftBarItem unchanged, together with
                // its index.
                itemsIndexed(activeCameras) { index, camera ->
                    val cameraId = (camera as? CameraInfoInternal)?.cameraId
                    // Elements that are not CameraInfoInternal have no id and are never shown as
                    // selected. A null selectedCameraId also selects nothing.
                    val isCameraSelected = cameraId != null && cameraId == selectedCameraId
                    // Selection changes only the circle fill and the icon tint here; the caller
                    // decides what a tap means.
                    Surface(
                        modifier = Modifier
                            .size(40.dp)
                            .pointerInput(index, camera, onLeftBarItem) {
                                // The keys restart the gesture detector when the index, element or
                                // callback changes, so a tap never runs a stale callback.
                                detectTapGestures(
                                    onTap = {
                                        onLeftBarItem(index, camera)
                                    },
                                )
                            },
                        shape = CircleShape,
                        color = if (isCameraSelected) Color.White.copy(alpha = 0.3f) else Color.Transparent,
                    ) {
                        // Items past the sixth still render as an empty, tappable circle.
                        if (index < lensIconIds.size) {
                            Image(
                                painter = painterResource(lensIconIds[index]),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(8.dp),
                                contentScale = ContentScale.Fit,
                                colorFilter = if (isCameraSelected) ColorFilter.tint(Color(0xFFFFD700)) else null,
                            )
                        }
                    }
                }
            }
        } else {
            // Takes the same weighted space an empty list would have had, so the beauty and toggle
            // buttons stay at the end.
            Spacer(modifier = Modifier.weight(1f))
        }

        // Fixed gap between the list and the beauty button.
        Spacer(Modifier.width(36.dp))
        // Keyed on Unit, so the detector is created once and is not restarted on recomposition.
        Box(
            modifier = Modifier
                .size(35.dp)
                .clip(shape = CircleShape)
                .background(Color(0xB3FFFFFF))
                .pointerInput(Unit) {
                    // Start and end always come as a pair: tryAwaitRelease suspends until the
                    // finger lifts or the gesture is cancelled, and its result is ignored, so
                    // onBeautyPressEnd runs in both cases.
                    detectTapGestures(
                        onPress = {
                            onBeautyPressStart()
                            tryAwaitRelease()
                            onBeautyPressEnd()
                        },
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            // isBeautyDisabled only dims the icon to half opacity; presses are still reported.
            Image(
                painter = painterResource(R.drawable.ic_bc_compare),
                contentDescription = null,
                modifier = Modifier
                    .padding(4.dp)
                    .alpha(alpha = if (isBeautyDisabled) .5f else 1f),
                colorFilter = ColorFilter.tint(Color(0xFF000000)),
            )
        }

        Spacer(Modifier.width(36.dp))
        // The smaller padding makes this icon larger than the close icon (see CardButton).
        CardButton(R.drawable.ic_bc_toggle, onCameraToggle, contentPadding = 12.dp)
    }
}

/**
 * Has the same controls as TopControlBar, stacked vertically. The extra selectedCameraIdx
 * parameter is not read in this body.
 */
@Composable
fun LeftControlBar(
    modifier: Modifier = Modifier,
    activeCameras: List<Any>,
    selectedCameraIdx: Int,
    selectedCameraId: String?,
    isBeautyDisabled: Boolean,
    onCloseClick: () -> Unit,
    onCameraToggle: () -> Unit,
    onLeftBarItem: (Int, Any) -> Unit,
    onBeautyPressStart: () -> Unit,
    onBeautyPressEnd: () -> Unit,
    onBackButtonBoundsChange: (idx: Int) -> Unit = { _ -> },
) {
    // Example: a column placed at y = 40.0 px with a height of 900 px reports 940. toInt truncates
    // any fractional pixel.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .padding(start = 15.dp, end = 15.dp, top = 10.dp)
            .onGloballyPositioned { coords ->
                // Reports the bar's bottom edge in root coordinates
                onBackButtonBoundsChange((coords.positionInRoot().y + coords.size.height).toInt())
            },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // The close button gets no position callback of its own here; only the column's bottom
        // edge is reported.
        CardButton(R.drawable.ic_bc_cross, onCloseClick)

        Spacer(modifier = Modifier.height(10.dp))

        // Left bar items
        if (activeCameras.isNotEmpty()) {
            // Inside the Column, weight(1f) makes the list take the height left over by the fixed
            // children.
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                itemsIndexed(activeCameras) { index, camera ->
                    val cameraId = (camera as? CameraInfoInternal)?.cameraId
                    // Same selection rule as the top bar: a non-CameraInfoInternal element or a
                    // null selected id shows nothing as selected.
                    val isCameraSelected = cameraId != null && cameraId == selectedCameraId
                    Surface(
                        modifier = Modifier
                            .size(40.dp)
                            .pointerInput(index, camera, onLeftBarItem) {
                                detectTapGestures(
                                    onTap = {
                                        onLeftBarItem(index, camera)
                                    },
                                )
                            },
                        shape = CircleShape,
                        color = if (isCameraSelected) Color.White.copy(alpha = 0.3f) else Color.Transparent,
                    ) {
                        // A list with more than six cameras shows blank but clickable circles from
                        // the seventh item on.
                        if (index < lensIconIds.size) {
                            Image(
                                painter = painterResource(lensIconIds[index]),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(8.dp),
                                contentScale = ContentScale.Fit,
                                colorFilter = if (isCameraSelected) ColorFilter.tint(Color(0xFFFFD700)) else null,
                            )
                        }
                    }
                }
            }
        } else {
            // Keeps the beauty and toggle buttons at the bottom when there are no cameras.
            Spacer(modifier = Modifier.weight(1f))
        }

        Spacer(Modifier.height(36.dp))
        Box(
            modifier = Modifier
                .size(35.dp)
                .clip(shape = CircleShape)
                .background(Color(0xB3FFFFFF))
                .pointerInput(Unit) {
                    // Paired start/end calls, as in the top bar: end runs on release or on
                    // cancellation.
                    detectTapGestures(
                        onPress = {
                            onBeautyPressStart()
                            tryAwaitRelease()
                            onBeautyPressEnd()
                        },
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            // Dimmed to half opacity when beauty is disabled, while still taking presses.
            Image(
                painter = painterResource(R.drawable.ic_bc_compare),
                contentDescription = null,
                modifier = Modifier
                    .padding(4.dp)
                    .alpha(alpha = if (isBeautyDisabled) .5f else 1f),
                colorFilter = ColorFilter.tint(Color(0xFF000000)),
            )
        }

        Spacer(Modifier.height(36.dp))
        // Toggle button with 12.dp padding, giving a 28.dp icon.
        CardButton(R.drawable.ic_bc_toggle, onCameraToggle, contentPadding = 12.dp)
    }
}
