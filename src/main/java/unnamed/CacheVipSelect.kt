/*
 * Draws overlay badges inside a Box for a selectable item: an optional VIP tag in the top-end
 * corner, and then at most one of a download marker, a loading spinner or a check over a full-size
 * tint. vipSelectContent collects the request's cache state and passes the current Int to
 * vipBadgeContent. The state is read during composition, so the badges are redrawn whenever the
 * cache state changes.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R

@Composable
fun BoxScope.vipSelectContent(
    request: CacheKeyRequest,
    selected: Boolean,
    backgroundColor: Color = Color.Unspecified,
    showTag: Boolean,
    tagIcon: Int = R.drawable.icon_vip_tag,
    iconSize: Dp = 24.dp,
    backgroundBrush: Brush = Brush.linearGradient(
        listOf(Color(0f, 0f, 0f, 0.8f), Color(0.306f, 0.306f, 0.306f, 0.8f))
    ),
    circleColor: Color = Color.Unspecified
) {
    // Reading the collected State here subscribes this composable, so each new cache state
    // recomposes it with the new value.
    vipBadgeContent(
        request.cacheState.collectAsState().intType(),
        selected,
        backgroundColor,
        showTag,
        tagIcon,
        iconSize,
        backgroundBrush,
        circleColor
    )
}

/**
 * Returns the current value; reading it during composition is what subscribes the caller to later
 * changes.
 */
fun State<Int>.intType() = this.value

/**
 * @param cacheState -1支持下载未下载; 2下载中
 * @param tagIcon VIP图标ID
 */
@Composable
fun BoxScope.vipBadgeContent(
    cacheState: Int,
    selected: Boolean,
    backgroundColor: Color = Color.Unspecified,
    showTag: Boolean,
    tagIcon: Int = R.drawable.icon_vip_tag,
    iconSize: Dp = 24.dp,
    backgroundBrush: Brush = Brush.linearGradient(
        listOf(Color(0f, 0f, 0f, 0.8f), Color(0.306f, 0.306f, 0.306f, 0.8f))
    ),
    circleColor: Color = Color.Unspecified
) {
    // The tag does not depend on the branches below, so it can appear together with any of them.
    if (showTag) {
        Image(
            painter = painterResource(tagIcon),
            contentDescription = "top",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 3.dp, end = 3.dp)
                .size(12.dp)
        )
    }
    // The branches exclude each other in this order. For example, a selected item with cache state
    // 2 shows the spinner and not the check, and the check appears only when the state is neither
    // -1 nor 2.
    if (cacheState == -1) {
        // When circleColor is set, it replaces backgroundBrush as the circle drawn behind the
        // download icon.
        Image(
            painter = painterResource(R.drawable.ic_bb_download),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 3.dp, bottom = 3.dp)
                .size(12.dp)
                .background(
                    brush = if (circleColor != Color.Unspecified) SolidColor(
                        circleColor
                    ) else backgroundBrush,
                    shape = CircleShape
                )
        )
    } else if (cacheState == 2) {
        // Sized to 30% of the box width, kept square by the 1f aspect ratio and centered in the
        // box.
        ChrysanthemumLoading(
            Modifier
                .fillMaxWidth(0.3f)
                .aspectRatio(1f)
                .align(Alignment.Center),
            Color(0xFF929292),
            strokeCap = StrokeCap.Companion.Round,
            dotCount = 8
        )
    } else if (selected) {
        // If backgroundColor is Unspecified, the box stays untinted. Its TopStart content
        // alignment has no effect on the icon, which sets its own Center alignment.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .run {
                    if (backgroundColor != Color.Unspecified) {
                        background(backgroundColor)
                    } else {
                        this
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            Icon(
                imageVector = Icons.Default.Check, contentDescription = "",
                modifier = Modifier
                    .align(Alignment.Companion.Center)
                    .size(iconSize),
                tint = Color.Companion.White,
            )
        }
    }
}
