/*
 * Draws a horizontal strip of hair-style choices as rounded tiles. ItemLayout builds every tile as
 * an image area above an 18 dp label strip, HairStyleItem fills it with a loaded picture and an
 * optional VIP badge, and AiHairStyleList lines up the tiles in a LazyRow. The row starts with
 * three fixed tiles ("none", one-click try, customize), followed by the regular styles and then
 * the custom styles. Selection and the customizing flag are held by the caller and passed in; the
 * row only reports clicks back through callbacks.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.ImageLoader
import coil3.compose.AsyncImage
import com.ralbenex.commont.R as CommonR
import com.telsatec.aihair.R
import com.telsatec.aihair.style.CustomizingData
import com.telsatec.aihair.ui.CustomizingPop
import com.telsatec.aihair.ui.OneKeyGeneratePop

@Composable
fun ItemLayout(
    size: Dp,
    content: String,
    isSelected: Boolean,
    isLarge: Boolean = false,
    onClickListener: () -> Unit,
    item: @Composable BoxScope.() -> Unit
) {
    // Height of the label strip under the picture, also used as the text's maximum height.
    val roution = 18.dp
    // Keyed on size and isLarge, so the tile size is worked out again only when one of them
    // changes. In large mode with size = 360 dp, width = (360 - 26 - 45) / 5.5 ≈ 52.5 dp and
    // height ≈ 52.5 × 67 / 50 ≈ 70.4 dp; otherwise the tile is a fixed 56 × 74 dp.
    val (width, height) = remember(size, isLarge) {
        if (isLarge) {
            // Fit about 5.5 items into the width left after padding and spacing
            val availableSpacing = 45.dp
            val startPadding = 26.dp
            val width = (size - startPadding - availableSpacing) / 5.5f
            // Keeps the tile at a 50:67 width-to-height ratio.
            val height = (width * 67) / 50
            width to height
        } else 56.dp to 74.dp
    }
    // The tile has a fixed width and height, gets a border, responds to clicks and clips its
    // children to the 8 dp rounded shape.
    Column(
        modifier = Modifier
            .width(width)
            .height(height)
            .solidBorder(4.dp, 0.dp, 2.dp, borderColor, Color.White, RoundedCornerShape(8.dp))
            .clickable(onClick = onClickListener)
            .clip(RoundedCornerShape(8.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the picture area all height left after the 18 dp label strip, e.g. 74 -
        // 18 = 56 dp for a small tile.
        Box(Modifier.fillMaxWidth().weight(1f), Alignment.Center) {
            item()
        }
        // The label strip is filled with primaryColor only when selected, and the text turns white
        // to stay readable on it.
        Box(
            Modifier
                .fillMaxWidth()
                .height(roution)
                .let { if (isSelected) it.background(primaryColor) else it }, Alignment.Center
        ) {
            // Up to two lines of 10 sp text must fit within the 18 dp strip.
            AutoSizeText(
                text = content,
                modifier = Modifier.heightIn(max = roution),
                color = if (isSelected) Color.White else Color.Unspecified,
                fontSize = 10.sp,
                maxLines = 2,
                style = ThemeLocals.typography.current.bodySmall)
        }
    }
}

/**
 * Style tile showing a remote image cropped to fill the picture area. isLarge is not passed, so
 * the tile always uses the fixed 56 × 74 dp size whatever size is given.
 */
@Composable
fun HairStyleItem(
    size: Dp,
    badgeSize: Dp,
    item: HairResult,
    imageLoader: ImageLoader,
    isSelected: Boolean,
    onClickListener: () -> Unit
) {
    ItemLayout(size, item.name, isSelected, onClickListener = onClickListener) {
        AsyncImage(
            model = item.image,
            contentDescription = null,
            imageLoader = imageLoader,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The badge appears only for VIP styles, pinned to the top-right corner.
        if (item.isVip) {
            // Badges of 10 dp or less sit 2 dp from the corner, larger ones 3 dp; the callers here
            // pass 14 dp, so it sits 3 dp in.
            Image(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = if (badgeSize <= 10.dp) 2.dp else 3.dp, end = if (badgeSize <= 10.dp) 2.dp else 3.dp)
                    .size(badgeSize)
                    .shadow(elevation = 1.dp, shape = CircleShape),
                painter = painterResource(CommonR.drawable.icon_vip_tag),
                contentDescription = null
            )
        }
    }
}

/**
 * Full selection row. "None" is selected when not customizing and selectedHairStyle is null, a
 * style tile is selected when not customizing and it equals selectedHairStyle, and while
 * customizing only the customize tile shows as selected.
 */
@Composable
fun AiHairStyleList(
    listState: LazyListState = rememberLazyListState(),
    imageLoader: ImageLoader,
    hairStyleList: List<HairResult>,
    customHairStyleList: List<HairResult>,
    selectedHairStyle: HairResult?,
    customizingData: CustomizingData,
    showCustomizing: Boolean,
    isTop: Boolean = false,
    onCustomizingChange: (Boolean) -> Unit,
    onCustomHairStyleSelected: (Boolean, HairResult?) -> Unit,
    onHairStyleSelected: (HairResult?) -> Unit,
    showGeneratePop: Boolean,
    onOneClickTry: () -> Unit,
) {
    // Wrapping the callbacks in rememberUpdatedState makes click lambdas held by lazy items call
    // the newest callback passed in, not the one from when the item was first composed.
    // onOneClickTry is not wrapped and is called directly.
    val onCustomizingChangeState = rememberUpdatedState(onCustomizingChange)
    val onCustomHairStyleSelectedState = rememberUpdatedState(onCustomHairStyleSelected)
    val onHairStyleSelectedState = rememberUpdatedState(onHairStyleSelected)

    // BoxWithConstraints supplies maxWidth, which is passed to each tile as size and is only used
    // when isTop makes the fixed tiles large.
    BoxWithConstraints(
        Modifier
            .fillMaxWidth()
            .background(if (isTop) Color(0xFFFBFBFB) else Color.White)
    ) {
        // All tiles share one LazyRow. Its keys must be unique, so style names must differ from
        // each other across both lists and from "none", "generate" and "custom"; a duplicate key
        // makes the lazy list throw.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(13.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item(key = "none") {
                // Clicking reports null as the chosen style.
                ItemLayout(
                    size = maxWidth,
                    content = stringResource(R.string.ai_hair_no_need),
                    isSelected = !showCustomizing && selectedHairStyle == null,
                    isLarge = isTop,
                    onClickListener = { onHairStyleSelectedState.value(null) },
                    item = {
                        Image(
                            modifier = Modifier.size(20.dp),
                            painter = painterResource(R.mipmap.ic_ai_hair_none),
                            contentDescription = null
                        )
                    }
                )
            }
            item(key = "generate") {
                // This tile is never shown as selected. A click first runs onOneClickTry, then
                // clears any custom choice with (false, null).
                ItemLayout(
                    size = maxWidth,
                    content = stringResource(R.string.ai_hair_one_click_try),
                    isSelected = false,
                    isLarge = isTop,
                    onClickListener = {
                        onOneClickTry()
                        onCustomHairStyleSelectedState.value(false, null)
                    },
                    item = {
                        if (showGeneratePop) {
                            // The generate popup is drawn inside this tile's picture area, behind
                            // the icon, whenever showGeneratePop is set.
                            OneKeyGeneratePop(isTop, onOneClickTry)
                        }
                        Image(
                            painter = painterResource(R.mipmap.ic_ai_hair_one_click_try),
                            contentDescription = null,
                            modifier = Modifier.size(30.dp)
                        )
                    }
                )
            }
            item(key = "custom") {
                // Clicking toggles customizing, using the showCustomizing value from the current
                // composition.
                ItemLayout(
                    size = maxWidth,
                    content = stringResource(R.string.ai_hair_customize),
                    isSelected = showCustomizing,
                    isLarge = isTop,
                    onClickListener = { onCustomizingChangeState.value(!showCustomizing) }
                ) {
                    // The customizing popup is shown only in the non-top layout. Closing it turns
                    // customizing off, and its result is reported with true as the first argument.
                    if (showCustomizing && !isTop) {
                        CustomizingPop(
                            customizingData,
                            { onCustomizingChangeState.value(false) },
                            { onCustomHairStyleSelectedState.value(true, it) }
                        )
                    }
                    // The icon is tinted primaryColor while customizing and left untinted
                    // otherwise.
                    Image(
                        painter = painterResource(R.mipmap.ic_ai_hair_customize),
                        contentDescription = null,
                        modifier = Modifier.size(30.dp),
                        colorFilter = if (showCustomizing) ColorFilter.tint(primaryColor) else null
                    )
                    // The customize tile always carries a 14 dp VIP badge, 2 dp from the top-right
                    // corner.
                    Image(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 2.dp, end = 2.dp)
                            .size(14.dp)
                            .shadow(elevation = 1.dp, shape = CircleShape),
                        painter = painterResource(CommonR.drawable.icon_vip_tag),
                        contentDescription = null
                    )
                }
            }
            // Items are keyed by style name so scroll position and item state follow a style when
            // the list changes. All items share one null content type.
            items(
                hairStyleList.size,
                key = { hairStyleList[it].name },
                contentType = { null }) { index ->
                val style = hairStyleList[index]
                HairStyleItem(
                    size = maxWidth,
                    badgeSize = 14.dp,
                    item = style,
                    imageLoader = imageLoader,
                    isSelected = !showCustomizing && style == selectedHairStyle,
                    onClickListener = { onHairStyleSelectedState.value(style) }
                )
            }
            // Custom styles are shown after the regular ones and are picked through
            // onHairStyleSelected, the same as regular styles, not through the custom-style
            // callback.
            items(
                customHairStyleList.size,
                { customHairStyleList[it].name },
                contentType = { null }) { index ->
                val style = customHairStyleList[index]
                HairStyleItem(
                    size = maxWidth,
                    badgeSize = 14.dp,
                    item = style,
                    imageLoader = imageLoader,
                    isSelected = !showCustomizing && style == selectedHairStyle,
                    onClickListener = { onHairStyleSelectedState.value(style) }
                )
            }
        }
    }
}
