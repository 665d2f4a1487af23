/*
 * Renders the more-features section as a horizontally scrolling row of feature cards, and the card
 * style depends on the layout index that adapterFeatureLayout passes to its content lambda. Index
 * 0 builds a row of narrow portraitItem tiles, and any other index builds a row of wider
 * landscapeItem banners. Both rows read model.items and send taps to model.onItemClick. Each card
 * keeps a remembered flag, seeded from bean.isTagVisible, that shows a tag image in its top-right
 * corner. The first tap clears the flag and calls bean.dismissTag() before the click is passed on.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.base.windowadapter.rememberAsyncImageRequest
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.morefeatures.MoreFeaturesAdapter

/**
 * Picks the row style from layoutIndex: only 0 takes the first branch, and every other value,
 * negatives included, falls through to the second row.
 */
@Composable
private fun moreFeaturesContent(
    model: MoreFeaturesModel,
    layoutIndex: Int,
) {
    if (layoutIndex == 0) {
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            buildLandscapeItems(model, this)
        }
        // Without this return, index 0 would compose both rows, one after the other.
        return
    }

    // Padding is applied only at the end, so the first banner sits flush with the start edge, and
    // banners are spaced 4dp apart.
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        contentPadding = PaddingValues(end = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        buildPortraitItems(model, this)
    }
}

/**
 * Each pair of accessors reads and writes a card's tag flag; the landscape and portrait pairs
 * behave the same and differ only in which card uses them.
 */
private fun isLandscapeSelected(state: MutableState<Boolean>): Boolean = state.value

private fun setLandscapeSelected(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The tag is dismissed at most once per remembered flag: once the flag is false, later taps skip
 * dismissTag and only call onClick. onClick runs on every tap, whether or not a tag was showing.
 */
private fun onLandscapeItemClick(
    bean: MoreFeaturesAdapter.MoreFeaturesBean,
    onClick: () -> Unit,
    isSelected: MutableState<Boolean>,
) {
    if (isSelected.run(::isLandscapeSelected)) {
        setLandscapeSelected(isSelected, false)
        bean.dismissTag()
    }
    onClick()
}

/**
 * Despite its name, this fills the layoutIndex 0 row with portraitItem tiles fixed at 74dp wide;
 * each tile's height comes from the image aspect ratio plus the label block.
 */
private fun buildLandscapeItems(
    model: MoreFeaturesModel,
    scope: LazyListScope,
) {
    // One card is emitted per entry of model.items, so an empty list gives a row that holds only
    // its content padding.
    scope.items(items = model.items) { bean ->
        placePortraitItem(
            modifier = Modifier.width(74.dp),
            bean = bean,
            onClick = { model.onItemClick(bean) },
        )
    }
}

private fun isPortraitSelected(state: MutableState<Boolean>): Boolean = state.value

private fun setPortraitSelected(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onPortraitItemClick(
    bean: MoreFeaturesAdapter.MoreFeaturesBean,
    onClick: () -> Unit,
    isSelected: MutableState<Boolean>,
) {
    if (isSelected.run(::isPortraitSelected)) {
        setPortraitSelected(isSelected, false)
        bean.dismissTag()
    }
    onClick()
}

/**
 * Fills the row for any non-zero layoutIndex with landscapeItem banners 98dp high; aspectRatio 1.5
 * gives each one a width of 98 × 1.5 = 147dp.
 */
private fun buildPortraitItems(
    model: MoreFeaturesModel,
    scope: LazyListScope,
) {
    scope.items(items = model.items) { bean ->
        placeLandscapeItem(
            modifier = Modifier.height(98.dp).aspectRatio(1.5f),
            bean = bean,
            onClick = { model.onItemClick(bean) },
        )
    }
}

@Composable
private fun landscapeItem(
    modifier: Modifier = Modifier,
    bean: MoreFeaturesAdapter.MoreFeaturesBean,
    onClick: () -> Unit,
) {
    // The flag is keyed on bean, so it survives recomposition but is seeded again from
    // bean.isTagVisible whenever a different bean object reaches this slot. A dismissed tag stays
    // hidden only while the same bean instance is kept.
    val isSelected = remember(bean) { mutableStateOf(bean.isTagVisible) }
    Box(
        modifier =
            modifier.clickable {
                onLandscapeItemClick(
                    bean = bean,
                    onClick = onClick,
                    isSelected = isSelected,
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Clipping this inner box rounds the image and the gradient overlay together, while the
        // tag drawn later in the outer box is not clipped and can extend past the corner.
        Box(modifier = Modifier.clip(RoundedCornerShape(8.dp)), contentAlignment = Alignment.TopStart) {
            AsyncImage(
                model = bean.adaptiveModel(1),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Crop,
            )
            // The bottom strip is width / (14.5 / 3.25) tall, which is about width / 4.46, or
            // roughly 33dp on a 147dp banner. Its gradient runs from transparent to 70%-opaque
            // black, so the white label stays readable over the image.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(14.5f / 3.25f)
                        .align(Alignment.BottomCenter)
                        .background(
                            brush =
                                Brush.verticalGradient(
                                    colors = listOf(Color.Transparent, Color(0xB3000000)),
                                ),
                        ),
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weights 44 and 130 split the strip 44:174 between the icon cell and the
                    // label; on a 147dp banner that is about 37dp for the 24dp icon and 110dp for
                    // the text.
                    Box(modifier = Modifier.weight(44f), contentAlignment = Alignment.Center) {
                        AsyncImage(
                            model = bean.icon,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                    // Step-based autosize shrinks the label from 14sp down to no less than 8sp
                    // until it fits its weighted cell.
                    Text(
                        text = stringResource(bean.nameRes),
                        modifier = Modifier.weight(130f),
                        color = Color.White,
                        fontSize = 14.sp,
                        autoSize = TextAutoSize.StepBased(minFontSize = 8.sp, maxFontSize = 14.sp),
                        lineHeight = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
        // This state is read during composition, so the recomposition that follows a tap clearing
        // the flag removes the tag.
        if (isSelected.run(::isLandscapeSelected)) {
            // The tag is aligned to the outer box's top end and raised by half of its 16dp height,
            // so it straddles the card's top edge.
            AsyncImage(
                model = bean.tagId,
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).height(16.dp).offset(y = (-8).dp),
            )
        }
    }
}

/**
 * Previews bean 14 at the same 98dp-high, 1.5-ratio size the banner row uses.
 */
@Preview
@Composable
private fun landscapeItemPreview() {
    landscapeItem(
        modifier = Modifier.height(98.dp).aspectRatio(1.5f),
        bean = MoreFeaturesAdapter.createBean(14),
        onClick = {},
    )
}

/**
 * Public entry point: it supplies the more-features title to adapterFeatureLayout and leaves the
 * choice of row style to the index that layout passes to the content lambda.
 */
@Composable
fun MoreFeatures(
    modifier: Modifier,
    iconRes: Int,
    model: MoreFeaturesModel,
) {
    adapterFeatureLayout(
        modifier = modifier,
        iconRes = iconRes,
        titleRes = R.string.label_more_features,
        content = { layoutIndex -> moreFeaturesContent(model, layoutIndex) },
    )
}

@Composable
private fun portraitItem(
    modifier: Modifier = Modifier,
    bean: MoreFeaturesAdapter.MoreFeaturesBean,
    onClick: () -> Unit,
) {
    // Uses the same bean-keyed flag as landscapeItem, with the same reset rule when the bean
    // object changes.
    val isSelected = remember(bean) { mutableStateOf(bean.isTagVisible) }
    Box(
        modifier =
            modifier.clickable {
                onPortraitItemClick(
                    bean = bean,
                    onClick = onClick,
                    isSelected = isSelected,
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(modifier = Modifier.clip(RoundedCornerShape(4.dp)), contentAlignment = Alignment.TopStart) {
                // At the 74dp width the row gives it, the 0.824 aspect ratio makes the image about
                // 89.8dp tall, and FillWidth scales the picture to that width.
                AsyncImage(
                    model = bean.adaptiveModel(0),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().aspectRatio(0.82417583f),
                    contentScale = ContentScale.FillWidth,
                )
                // A 26dp gradient strip along the image's bottom edge; unlike the banner's strip,
                // it holds no content.
                Spacer(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .height(26.dp)
                            .background(
                                brush =
                                    Brush.verticalGradient(
                                        colors = listOf(Color.Transparent, Color(0xB3000000)),
                                    ),
                            ),
                )
            }
            // The fixed 32dp height, two-line limit and 6–12sp autosize give every tile's label
            // block the same height, so tiles line up across the row.
            Text(
                text = stringResource(bean.nameRes),
                modifier = Modifier.padding(top = 6.dp).height(32.dp),
                color = Color(0xCC0F172A),
                fontSize = 12.sp,
                autoSize = TextAutoSize.StepBased(minFontSize = 6.sp, maxFontSize = 12.sp),
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
        }
        // A smaller 12dp tag, raised by 6dp so half of it sits above the tile.
        if (isSelected.run(::isPortraitSelected)) {
            AsyncImage(
                model = bean.tagId,
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).height(12.dp).offset(y = (-6).dp),
            )
        }
    }
}

/**
 * This preview sets no size modifier, so the tile's fillMaxWidth image stretches to the preview's
 * width.
 */
@Preview
@Composable
private fun portraitItemPreview() {
    portraitItem(
        bean = MoreFeaturesAdapter.createBean(14),
        onClick = {},
    )
}

/**
 * Passes its arguments straight to landscapeItem; buildPortraitItems uses it to place banners.
 */
@Composable
private fun placeLandscapeItem(
    modifier: Modifier,
    bean: MoreFeaturesAdapter.MoreFeaturesBean,
    onClick: () -> Unit,
) {
    landscapeItem(
        modifier = modifier,
        bean = bean,
        onClick = onClick,
    )
}

/**
 * Passes its arguments straight to portraitItem; buildLandscapeItems uses it to place tiles.
 */
@Composable
private fun placePortraitItem(
    modifier: Modifier,
    bean: MoreFeaturesAdapter.MoreFeaturesBean,
    onClick: () -> Unit,
) {
    portraitItem(
        modifier = modifier,
        bean = bean,
        onClick = onClick,
    )
}

/**
 * Builds the image request from the bean's imageRes and the given index. landscapeItem passes 1
 * and portraitItem passes 0, whatever layoutIndex chose the row, and since the function is
 * composable it can only be called during composition.
 */
@Composable
private fun MoreFeaturesAdapter.MoreFeaturesBean.adaptiveModel(layoutIndex: Int) =
    rememberAsyncImageRequest(imageRes, layoutIndex)
