package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints

/**
 * A [Modifier.Node] that horizontally centers its content on the tab of the pager's current page.
 *
 * While the pager is being scrolled, the position is interpolated between the current tab and the
 * neighbouring tab based on [PagerState.currentPageOffsetFraction].
 *
 * @param pagerState The state of the pager this node is synced with.
 * @param tabPositionsState The current calculated positions of the tabs.
 */
data class TabIndicatorAnchorPageNode(
    var pagerState: PagerState,
    var tabPositionsState: State<List<TabPosition>>,
) : Modifier.Node(), LayoutModifierNode {

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) { placeAtPage(placeable, this) }
    }

    private fun placeAtPage(
        placeable: Placeable,
        scope: Placeable.PlacementScope,
    ) = with(scope) {
        // Pager state is read inside the placement block, so scroll changes re-run placement
        // without re-measuring.
        val currentPage = pagerState.currentPage
        val offset      = pagerState.currentPageOffsetFraction
        val tabs = tabPositionsState.value

        // Tab positions may be empty before the tabs are measured, or shorter than the page count;
        // in that case the content stays at the origin.
        if (tabs.isNotEmpty() && tabs.size > currentPage) {
            when {
                /** Page settled: center the content on the current tab. */
                offset == 0f -> {
                    // Offset that centers the content on the tab; for example, content 100px wide
                    // over a 60px tab gives 50 - 30 = 20, so it is placed 20px left of the tab's
                    // left edge.
                    val translateWidth = (placeable.width / 2) - (tabs[currentPage].width.roundToPx() / 2)
                    placeable.place(
                        x = (tabs[currentPage].left - translateWidth.toDp()).roundToPx(),
                        y = 0,
                    )
                }
                /**
                 * Searching for content by scrolling: interpolate position
                 * between previous tab and current tab.
                 */
                offset < 0f -> {
                    // On page 0 this clamps to the current tab, so the interpolation term is zero
                    // and the content stays put.
                    val prevPage = (currentPage - 1).coerceAtLeast(0)
                    val translateWidth =
                        (placeable.width / 2) -
                                (tabs[currentPage].width.roundToPx() / 2)

                    // The offset is negative here, so -offset is the fraction of the way toward
                    // the previous tab. Centering uses the current tab's width for the whole drag.
                    placeable.place(
                        x = ((tabs[currentPage].left + (tabs[prevPage].left - tabs[currentPage].left) * -offset)-translateWidth.toDp()).roundToPx(),
                        y = 0,
                    )
                }
                /**
                 * Searching for content by scrolling: interpolate position
                 * between current tab and next tab.
                 */
                else -> {
                    // Clamped so the last page never indexes past the tab list; there the content
                    // stays on the last tab.
                    val nextPage = (currentPage + 1).coerceAtMost(tabs.size - 1)

                    val translateWidth =
                        (placeable.width / 2) -
                                (tabs[currentPage].width.roundToPx() / 2)

                    placeable.place(
                        x = ((tabs[currentPage].left + (tabs[nextPage].left - tabs[currentPage].left) * offset)-translateWidth.toDp()).roundToPx(),
                        y = 0,
                    )
                }
            }
        } else {
            placeable.place(0, 0)
        }
    }
}
