/*
 * Builds a white card panel that lists generated proportion results followed by aspect-ratio
 * choices, either as a horizontally scrolling row or as a six-column grid, depending on
 * layoutMode. In row mode, computeGridCells turns the measured width into a Spacing. That Spacing
 * sets both the gap between items and, through itemModifier, the width of each square item. Both
 * layouts report taps through onResultClick and onRatioClick, and mark an item as selected when it
 * equals the shared selected value. GoButton sits below or over the list, and it is drawn and
 * clickable only while the selection is not a result.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.R
import com.ralbenex.commont.base.windowadapter.AdapterLazyState

import unnamed.Spacing.FixedSpacing
import unnamed.Spacing.FlexSpacing

/**
 * Derives row item sizing from the available width. A NaN width, or one too narrow for a single
 * item, falls back to FixedSpacing(48f, 10f). The item count stays fractional and is never
 * rounded. Example with maxWidth 360 and padding 10: the count is 360/48 - 1 = 6.5. The first gap,
 * (350 - 336)/6.5 ≈ 2.2, is under 5, so the count drops to 5.5. The final gap is (350 - 288)/5.5 ≈
 * 11.3, and the width fraction is 48/340 ≈ 0.14.
 */
internal fun computeGridCells(scope: BoxWithConstraintsScope, padding: Dp): Spacing {

    val screenWidth = scope.maxWidth.value
    val itemWidth = 48f
    val paddingWidth = padding.value

    // A NaN width cannot be split into items, so the fixed default is returned before any
    // division.
    if (screenWidth.isNaN()) {
        return FixedSpacing(48f, 10f)
    }

    val screenWidthSafe = screenWidth


    // 每个 item 宽 48，算出一行大约能放多少个 item
    var itemMaxCount = screenWidthSafe / itemWidth - 1f

    // With fewer than one item the gap formula would divide by a count under one, so return the
    // fixed default instead.
    if (itemMaxCount < 1f) {
        return FixedSpacing(48f, 10f)
    }

    // 末尾露出半个 item，间距过小时少放一个
    val diffSpaceWidth = (screenWidthSafe - paddingWidth - itemWidth * (itemMaxCount + 0.5f)) / itemMaxCount
    if (diffSpaceWidth < 5f) {
        itemMaxCount -= 1f
    }

    // Dropping one item can push a count just above one to below it, so check again before
    // dividing.
    if (itemMaxCount < 1f) {
        return FixedSpacing(48f, 10f)
    }

    val spaceWidth = (screenWidthSafe - paddingWidth - itemWidth * (itemMaxCount + 0.5f)) / itemMaxCount
    // This is a fraction of the width, not a dp size; itemModifier applies it through
    // fillParentMaxWidth.
    val fixWidth = itemWidth / (screenWidthSafe - paddingWidth * 2f)

    return FlexSpacing(fixWidth, spaceWidth)
}


/**
 * Any layoutMode other than 0 selects the grid. Results and ratios share one lazy list, so their
 * uuidString and packed keys must not collide, because lazy lists reject duplicate keys. The two
 * contentType values keep result and ratio item slots from being reused for each other.
 */
@Composable
fun BottomPanel(
    modifier: Modifier,

    layoutMode: Int = 0,
    adapterState: AdapterLazyState = LazyListUtils.rememberAdapterLazyState(),

    ratios: List<AspectRatio>,
    results: List<ExtensionProportionResult>,

    onRatioClick: (AspectRatio) -> Unit,
    onResultClick: (ExtensionProportionResult?) -> Unit,
    onGo: () -> Unit,

    showVip: Boolean,

    selected: Any,
) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(Color.White)
    ) {

        if (layoutMode == 0) {
            Column(
                modifier = Modifier.padding(top = 24.dp, bottom = 54.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                BoxWithConstraints(modifier = Modifier.fillMaxWidth())
                {

                    // Keyed on maxWidth, so the spacing is recomputed only when the available
                    // width changes; the padding passed in is constant.
                    val itemSpace = remember(maxWidth) {
                        computeGridCells(this, 10.dp)
                    }
                    // The gap between items comes from the Spacing value, and the item width comes
                    // from itemModifier, so both follow the same computation.
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        modifier = Modifier.fillMaxWidth(),
                        state = adapterState.useLazyListState(),
                        horizontalArrangement = Arrangement.spacedBy(itemSpace.value.dp),
                    ) {

                        // Items are read by index. The key keeps each item's composition attached
                        // to the same result if the list is reordered.
                        items(
                            results.size,
                            key = { results[it].uuidString },
                            contentType = { 0 }
                        ) {
                            val result = results[it]
                            ProportionResultItem(
                                itemModifier(Modifier, itemSpace, this),
                                result,
                                selected = selected == result
                            ) { onResultClick(result) }
                        }

                        items(
                            ratios.size,
                            key = {
                                return@items  ratios[it].packed
                            },
                            contentType = { 1 }
                        ) {
                            val ratio = ratios[it]
                            ProportionItem(
                                itemModifier(Modifier, itemSpace, this),
                                ratio,
                                selected = selected == ratio
                            ) { onRatioClick(ratio) }
                        }
                    }
                }

                // Disabled while a result is selected. The button still keeps its place in the
                // column when hidden, because GoButton only skips drawing.
                GoButton(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 30.dp),
                    enabled = selected !is ExtensionProportionResult,
                    onClick = onGo,
                    showVip = showVip
                )
            }
        }
        else {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            )
            {

                // Six fixed columns. aspectRatio(1f) makes each cell square, so item height
                // follows the column width left after the 14 dp padding and 8 dp gaps.
                LazyVerticalGrid(
                    state = adapterState.useLazyGridState(),
                    modifier = Modifier.fillMaxSize(),
                    columns = GridCells.Fixed(6),
                    contentPadding = PaddingValues(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(
                        results.size,
                        key = { results[it].uuidString },
                        contentType = { 0 }
                    ) {
                        val result = results[it]
                        ProportionResultItem(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f),
                            item = result,
                            selected = selected == result,
                        ) { onResultClick(result) }
                    }

                    items(
                        ratios.size,
                        key = { ratios[it].packed },
                        contentType = { 1 }
                    ) {
                        val ratio = ratios[it]
                        ProportionItem(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f),
                            ratio,
                            selected == ratio
                        ) { onRatioClick(ratio) }
                    }
                }

                // Overlaid inside the Box at the bottom centre and raised 80 dp, rather than
                // placed after the grid in a column.
                GoButton(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 80.dp),
                    enabled = selected !is ExtensionProportionResult,
                    onClick = onGo,
                    showVip = showVip
                )
            }
        }
    }
}

/**
 * When disabled, drawWithContent skips drawing the children. The button is hidden but still takes
 * its layout space, and clickable(enabled) ignores taps. The shake modifier is attached only while
 * enabled.
 */
@Composable
fun GoButton(
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
    showVip: Boolean,
) {
    Box(
        modifier = modifier.run {
            val onClickModifier = drawWithContent {
                when (enabled) {
                    true -> drawContent()//只是隐藏
                    false -> Unit
                }
            }.clickable(enabled, onClick = onClick)

            if (enabled) onClickModifier.shake(0.05f) else onClickModifier
        },
        contentAlignment = Alignment.TopStart
    )
    {
        Image(
            modifier = Modifier
                .size(58.dp)
                .alpha(if (enabled) 1f else 0.5f),
            painter = painterResource(id = R.drawable.icon_effect_go),
            contentDescription = null,
        )

        // The badge is pinned to the top end of the box that wraps the 58 dp icon.
        if (showVip) {
            Image(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(16.dp),
                painter = painterResource(id = R.drawable.icon_vip_thumb),
                contentDescription = null,
            )
        }
    }
}

/**
 * Sizes a row item by Spacing kind. For FlexSpacing, weight is a fraction of the row's max width.
 * For FixedSpacing, weight is a width in dp. Both end square via aspectRatio(1f). The
 * LazyItemScope is needed only to call fillParentMaxWidth.
 */
private fun itemModifier(
    modifier: Modifier,
    space: Spacing,
    scope: LazyItemScope
): Modifier {
    return modifier.run {
        return@run when (space) {
            is FlexSpacing -> with(scope) { modifier.fillParentMaxWidth(space.weight) }
            is FixedSpacing -> modifier.width(space.weight.dp)
        }
    }.aspectRatio(1f)
}
