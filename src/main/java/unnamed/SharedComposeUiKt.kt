/*
 * Reusable Compose widgets for an effects panel: a selectable effect tile, a reset button, a
 * pill-shaped segmented selector and a short vertical divider. All take their data through
 * parameters and report taps through callbacks. SimpleIndicatorView is the only one that keeps
 * state of its own: a locally remembered selected index, which it reconciles with the caller's
 * selectedIndex. Colors and sizes are fixed here, except the tile's width, icon size and text
 * size, which callers can change.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws an effect tile: an icon with optional VIP tag and red-dot badge, a one-line label, and a
 * small dot below. The icon, label and dot turn blue while selected.
 */
@Composable
fun EffectItemView(
    modifier: Modifier = Modifier,
    titleRes: Int,
    iconRes: Int,
    showVip: Boolean = false,
    showRedDot: Boolean = false,
    selected: Boolean,
    showDot: Boolean,
    width: Dp = 60.dp,
    iconSize: Dp = 36.dp,
    textSize: TextUnit = 12.sp,
    onClick: () -> Unit,
) {
    // The tile is at least width wide. wrapContentWidth with unbounded = true lets a longer label
    // widen the column past the parent's maximum width while staying centered. Passing null as the
    // indication removes the ripple, so taps give no visual feedback here.
    Column(
        modifier = modifier
            .widthIn(min = width)
            .wrapContentWidth(align = Alignment.CenterHorizontally, unbounded = true)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier
                    .size(iconSize),
                tint = if (selected) Color(0xFF3D73FF) else Color(0xFF333333),
            )
            // The VIP tag is pinned top-start and shifted right by a fraction of the tile width.
            // It is sized from the icon: with the defaults that is about a 22 dp inset and an 18
            // by 10 dp tag.
            if (showVip) {
                Icon(
                    painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_tag_vip),
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = width * 0.367f)
                        .height(iconSize * 0.278f)
                        .width(iconSize * 0.5f),
                )
            }
            // Red badge at the icon box's top-end, 0.222 of the icon size, which is about 8 dp for
            // a 36 dp icon.
            if (showRedDot) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(iconSize * 0.222f)
                        .background(Color.Red, shape = CircleShape),
                )
            }
        }
        // The gap scales with the icon, so it is 9 dp at the default 36 dp icon size.
        Spacer(modifier = Modifier.height(iconSize * (9f / 36f)))
        Text(
            text = stringResource(id = titleRes),
            modifier = Modifier.padding(bottom = 2.dp),
            color = if (selected) Color(0xFF3D73FF) else Color(0xFF333333),
            fontSize = textSize,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The canvas always reserves its space (3.6 dp plus 2 dp of padding at the defaults), even
        // when showDot is false. This keeps tiles the same height whether or not they show a dot.
        // drawCircle without a radius fills the canvas's smaller dimension, centered.
        Canvas(
            modifier = Modifier
                .padding(bottom = 2.dp)
                .size(iconSize * 0.1f),
        ) {
            if (showDot) {
                drawCircle(
                    color = if (selected) Color(0xFF3D73FF) else Color.Black,
                )
            }
        }
    }
}

@Composable
fun ResetButton(onClick: () -> Unit) {
    // Modifier order matters here. The 18 dp start padding comes before clickable, so it sits
    // inside the 68 dp width but outside the tap area, leaving a 50 dp wide clickable region. The
    // top and bottom padding come after clickable, so they are inside the tap area.
    Column(
        modifier = Modifier
            .width(68.dp)
            .padding(start = 18.dp)
            .clickable(onClick = onClick)
            .padding(top = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(id = com.ralbenex.body.R.drawable.beautify_reset_function),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color(0xFF333333),
        )
        Spacer(modifier = Modifier.height(6.dp))
        // The label may wrap to two lines and has no ellipsis set.
        Text(
            text = stringResource(id = com.ralbenex.body.R.string.beautify_reset_function),
            color = Color(0xFF333333),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
    }
}

@Composable
fun SimpleIndicatorView(
    modifier: Modifier = Modifier,
    list: List<String>,
    selectedIndex: Int,
    onSelected: (index: Int, isScrolling: Boolean) -> Unit
) {
    // lastIndex decides which segment is drawn as selected. remember has no key, so the value is
    // seeded from selectedIndex only once. Later changes from the caller reach it only through the
    // effect below.
    var lastIndex by remember { mutableIntStateOf(selectedIndex) }

    val offsetX = remember { Animatable(selectedIndex.toFloat()) }

    // When the caller changes selectedIndex, offsetX animates to it over 250 ms. lastIndex is
    // updated only after that, so the highlight moves once the animation ends. After a tap,
    // lastIndex already equals the new index, so nothing runs.
    LaunchedEffect(selectedIndex) {
        if (selectedIndex != lastIndex) {
            offsetX.animateTo(selectedIndex.toFloat(), tween(250))
            lastIndex = selectedIndex
        }
    }
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(Color.White)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Highlighting follows lastIndex, not selectedIndex, so it reflects taps at once.
        list.forEachIndexed { index, text ->
            val isSelected = index == lastIndex
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (isSelected) Color(0xFF3D73FF) else Color.Transparent)
                    .clickable {
                        // A tap updates the highlight immediately and reports the index with
                        // isScrolling = true. Tapping the segment that is already selected does
                        // nothing.
                        if (index != lastIndex) {
                            lastIndex = index
                            onSelected(index, true)
                        }
                    }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = text,
                    color = if (isSelected) Color.White else Color(0xCC0F172A),
                    fontSize = 11.sp,
                    fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal
                )
            }
        }
    }
}

/**
 * A fixed 2 by 24 dp grey bar. It takes no modifier, so callers can place it but cannot resize it.
 */
@Composable
fun VerticalDivider() {
    Box(
        modifier = Modifier
            .width(2.dp)
            .height(24.dp)
            .background(Color(0xFFCACCCE))
    )
}
