/*
 * Lays out a subscription page from four composable slots in one SubcomposeLayout, choosing one of
 * two arrangements from the window mode. SubscribeVipScaffold keeps the window insets that
 * ancestors have not consumed and hosts the layout in a Surface. The layout wraps each slot so it
 * receives the PagerInsetsState's selected index and its own padding, then subcomposes, measures
 * and places the four slots. During measurement it also records a safe-area rectangle on the
 * shared state, which its drawBehind reads to paint the state's gradient brush. SubscribeVipScreen
 * fills the slots with the banner, close icon, feature introduction and purchase sheet.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.onConsumedWindowInsetsChanged
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.layout.SubcomposeSlotReusePolicy
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.res.painterResource
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.commont.base.windowadapter.WindowMode
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState

/**
 * Wraps one slot in a Box and remembers the wrapper keyed on slotIndex and slot, so subcompose
 * gets the same lambda until either changes. The Box gives the slot a single root node, which the
 * layout relies on when it takes only the first measurable. The selected index and padding are
 * read inside the lambda when it composes, not when the wrapper is created.
 */
@Composable
private fun wrapperContent(
    pagerInsetsState: PagerInsetsState,
    slotIndex: Int,
    slot: @Composable (Int, PaddingValues) -> Unit
): @Composable () -> Unit = remember(slotIndex, slot) {
    @Composable {
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            slot(pagerInsetsState.getSelectedIndex(), pagerInsetsState.getPaddingFor(slotIndex))
        }
    }
}

/**
 * The caller supplies four slots and the window mode value; the colors and insets default to the
 * Material theme and ScaffoldDefaults.
 */
@Composable
fun SubscribeVipScaffold(
    modifier: Modifier = Modifier,
    firstSlot: @Composable (index: Int, insets: PaddingValues?) -> Unit,
    secondSlot: @Composable (index: Int, insets: PaddingValues?) -> Unit,
    thirdSlot: @Composable (index: Int, insets: PaddingValues?) -> Unit,
    fourthSlot: @Composable (index: Int, insets: PaddingValues?) -> Unit,
    windowMode: Int,
    containerColor: Color = MaterialTheme.colorScheme.background,
    contentColor: Color = contentColorFor(containerColor),
    contentWindowInsets: WindowInsets = ScaffoldDefaults.contentWindowInsets,
) {
    // The holder is recreated only when contentWindowInsets changes; the callback below updates
    // its value without recreating it.
    val windowInsets = remember(contentWindowInsets) {
        WindowInsetsHolder(contentWindowInsets)
    }
    val pagerInsetsState = remember { PagerInsetsState() }

    Surface(
        modifier = modifier.onConsumedWindowInsetsChanged {
            windowInsets.setInsets(contentWindowInsets.exclude(it))
        },
        color = containerColor,
        contentColor = contentColor,
    ) {

        SubscribeVipScaffoldLayout(
            pagerInsetsState,
            firstSlot,
            secondSlot,
            thirdSlot,
            fourthSlot,
            windowMode,
            windowInsets
        )
    }
}


/**
 * Slot keys 0 to 3 match the slot indices given to wrapperContent, so each slot's padding lookup
 * uses the key it is composed under.
 */
@Composable
private fun SubscribeVipScaffoldLayout(
    state: PagerInsetsState,
    firstSlot: @Composable (index: Int, insets: PaddingValues?) -> Unit,
    secondSlot: @Composable (index: Int, insets: PaddingValues?) -> Unit,
    thirdSlot: @Composable (index: Int, insets: PaddingValues?) -> Unit,
    fourthSlot: @Composable (index: Int, insets: PaddingValues?) -> Unit,
    windowMode: Int,
    windowInsets: WindowInsets,
) {


    val firstContentWrapper = wrapperContent(state, 0, firstSlot)
    val secondContentWrapper = wrapperContent(state, 1, secondSlot)
    val thirdContentWrapper = wrapperContent(state, 2, thirdSlot)
    val fourthContentWrapper = wrapperContent(state, 3, fourthSlot)
    // Retains up to four slots for reuse, one per slot key.
    val subcomposeLayoutState =
        remember { SubcomposeLayoutState(SubcomposeSlotReusePolicy(maxSlotsToRetainForReuse = 4)) }

    SubcomposeLayout(
        state = subcomposeLayoutState,
        modifier = Modifier.drawBehind {
            // Reads the rectangle stored during the latest measure pass; in the wide branch with
            // no first slot this is Rect.Zero, an empty area.
            val safeRect = state.getSafeAreaRect()
            drawRect(
                brush = state.getGradientBrush(),
                topLeft = safeRect.topLeft,
                size = safeRect.size
            )
        }
    ) { constraints ->
        state.updateInsets(windowMode, windowInsets, this)


        // updateInsets runs on the state before these subcompose calls in each measure pass.
        // firstOrNull yields null when a slot key produces nothing, and every later measure and
        // place step skips a null slot.
        val first = subcompose(0, firstContentWrapper).firstOrNull()

        val second = subcompose(1, secondContentWrapper).firstOrNull()

        val third = subcompose(2, thirdContentWrapper).firstOrNull()

        val fourth = subcompose(3, fourthContentWrapper).firstOrNull()

        var rstFirst: Placeable? = null
        // The second slot is measured the same way in both arrangements, with min sizes dropped so
        // it can be as small as its content.
        val rstSecond: Placeable? = second?.measure(constraints.copy(minWidth = 0, minHeight = 0))

        var rstThird: Placeable? = null
        var rstFourth: Placeable? = null

        // Wide arrangement: the third slot takes a reserved column at the left, and the other
        // slots share the remaining area on the right.
        if (WindowMode.Companion.getWPA(windowMode)) {

            // The reserve is the smaller of 220dp in pixels and half the width, e.g. at density 2
            // and maxWidth 1000px, min(440, 500) = 440.
            val rightReserveWidth = minOf(220.dp.roundToPx(), constraints.maxWidth / 2)

            rstThird = third?.measure(
                constraints.copy(minWidth = 0, maxWidth = rightReserveWidth, minHeight = 0)
            )

            // Uses the third slot's measured width, not the reserve: if it measures 300px in a
            // 1000px layout, the right area is 700px; without a third slot it is the full width.
            val firstWidth = (constraints.maxWidth - (rstThird?.width ?: 0)).coerceAtLeast(0)

            rstFourth = fourth?.measure(
                constraints.copy(minWidth = 0, maxWidth = firstWidth, minHeight = 0)
            )

            // The first slot gets the height left above the fourth, e.g. 1200 - 400 = 800;
            // coerceAtLeast keeps the max from going negative when the fourth fills the height.
            val firstHeight = (constraints.maxHeight - (rstFourth?.height ?: 0)).coerceAtLeast(0)

            rstFirst = first?.measure(
                constraints.copy(minWidth = 0, maxWidth = firstWidth, minHeight = 0, maxHeight = firstHeight)
            )

            val safeWidth = firstWidth

            // The safe area starts at the right area's left edge, maxWidth - firstWidth, which
            // equals the third slot's width, and is sized to the first slot's measured size.
            state.setSafeAreaRect(if (rstFirst != null) {
                Rect(
                    offset = Offset(
                        x = (constraints.maxWidth - safeWidth).toFloat(),
                        y = 0f, // 默认从顶部开始
                    ),
                    size = Size(
                        width = rstFirst.width.toFloat(),
                        height = rstFirst.height.toFloat(),
                    )
                )
            } else {
                Rect.Zero
            })

            // Returning here skips the full-size safe area set after this branch. Children draw in
            // placement order, so the fourth draws over the first, and the second, placed last at
            // the top-right corner, draws over all the others.
            return@SubcomposeLayout layout(constraints.maxWidth, constraints.maxHeight) {
                rstFirst?.let { placeable ->
                    // 固定在右侧区域
                    placeable.place(
                        x = constraints.maxWidth - firstWidth,
                        y = 0
                    )
                }

                rstThird?.let { placeable ->
                    // 固定在左侧上
                    placeable.place(
                        x = 0,
                        y = 0
                    )
                }

                rstFourth?.let { placeable ->
                    // 固定在右侧区域 左下角
                    placeable.place(
                        x = constraints.maxWidth - firstWidth,
                        y = constraints.maxHeight - placeable.height
                    )
                }

                rstSecond?.let { placeable ->
                    // 固定在右侧区域 右上角
                    placeable.place(
                        x = constraints.maxWidth - placeable.width,
                        y = 0
                    )
                }

            }

        } else {

            // Other arrangement, portrait per the comment below: the fourth is measured first with
            // the full constraints so the slots stacked above it can be sized from what remains.
            rstFourth = fourth?.measure(constraints.copy(minWidth = 0, minHeight = 0))

            val firstHeight = (constraints.maxHeight - (rstFourth?.height ?: 0)).coerceAtLeast(0)

            rstFirst = first?.measure(
                constraints.copy(
                    minWidth = 0, minHeight = 0,
                    maxHeight = firstHeight
                )
            )
            // The third gets what is left under the first. With maxHeight 2000, fourth 800 and
            // first 500, firstHeight is 1200 and the third's max is 700.
            val secondHeight = (firstHeight - (rstFirst?.height ?: 0)).coerceAtLeast(0)

            rstThird = third?.measure(
                constraints.copy(
                    minWidth = 0,
                    minHeight = 0,
                    maxHeight = secondHeight
                )
            )

        }

        // Reached only in the portrait branch; here the safe area covers the whole layout.
        state.setSafeAreaRect(Rect(
            Offset.Zero,
            size = Size(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat())
        ))

        val pagerHeight = rstFirst?.height
        // Stacks the first at the top, the third directly under it (y = first's height, or 0
        // without a first slot) and the fourth at the bottom. With the numbers above, the third
        // sits at 500 and the fourth at 1200.
        layout(constraints.maxWidth, constraints.maxHeight) {

            // 正常竖屏模式，直接布局
            rstFirst?.let { placeable ->
                placeable.place(
                    x = 0,
                    y = 0
                )
            }

            rstThird?.let { placeable ->
                placeable.place(
                    x = 0,
                    y = if (pagerHeight != null) pagerHeight else 0
                )
            }

            rstFourth?.let { placeable ->
                placeable.place(
                    x = 0,
                    y = constraints.maxHeight - placeable.height
                )
            }

            // Placed last at the top-left corner, so the second draws over the first.
            rstSecond?.let { placeable ->
                placeable.place(
                    x = 0,
                    y = 0
                )
            }
        }
    }
}

/**
 * The subscribe page on [SubscribeVipScaffold]: the feature banner (first slot), the close button
 * (second), the crown, title and feature icons (third) and the purchase sheet (fourth), laid out
 * for the current orientation.
 */
@Composable
fun SubscribeVipScreen(
    list: List<CommodityBean>,
    onBuyClick: (CommodityBean, Int) -> Unit,
    onAgreementClick: () -> Unit,
    onBack: () -> Unit,
) {
    // Each slot ignores the index and applies its insets as padding. The close icon is 24dp and
    // sits 12dp inside the insets; clickable follows the paddings and size, so only the 24dp area
    // responds. The arrangement follows the current value from rememberAdaptiveUiValuesState.
    SubscribeVipScaffold(
        firstSlot = { _, insets ->
            HorizontalBanner(modifier = Modifier.padding(insets ?: PaddingValues.Zero))
        },
        secondSlot = { _, insets ->
            Image(
                painter = painterResource(com.ralbenex.usercenter.R.mipmap.home_vip_close_white),
                contentDescription = null,
                modifier = Modifier
                    .padding(insets ?: PaddingValues.Zero)
                    .padding(12.dp)
                    .size(24.dp)
                    .clickable(onClick = onBack)
            )
        },
        thirdSlot = { _, insets ->
            FunctionIntroduce(values = insets ?: PaddingValues.Zero)
        },
        fourthSlot = { _, insets ->
            SubscribePurchase(
                contentPadding = insets ?: PaddingValues.Zero,
                list = list,
                onBuyClick = onBuyClick,
                onAction = onAgreementClick
            )
        },
        windowMode = rememberAdaptiveUiValuesState().value,
    )
}
