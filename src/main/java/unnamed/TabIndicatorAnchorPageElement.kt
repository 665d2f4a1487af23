package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.lerp
import kotlin.math.abs

/**
 * Centres the indicator under the tab of the pager's current page, sliding towards the next tab as
 * the pager is dragged. Positions are read while placing, so a new measure of the row or a pager
 * scroll moves the indicator.
 */
internal class TabIndicatorAnchorPageElement(
    private val pagerState: PagerState,
    private val tabPositions: State<List<TabPosition>>,
) : ModifierNodeElement<TabIndicatorAnchorPageNode>() {
    override fun create() = TabIndicatorAnchorPageNode(pagerState, tabPositions)

    override fun update(node: TabIndicatorAnchorPageNode) {
        node.pagerState = pagerState
        node.tabPositions = tabPositions
    }

    override fun equals(other: Any?): Boolean =
        other is TabIndicatorAnchorPageElement && other.pagerState === pagerState && other.tabPositions === tabPositions

    override fun hashCode(): Int = 31 * pagerState.hashCode() + tabPositions.hashCode()
}

internal class TabIndicatorAnchorPageNode(
    var pagerState: PagerState,
    var tabPositions: State<List<TabPosition>>,
) : Modifier.Node(), LayoutModifierNode {
    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) {
            val positions = tabPositions.value
            if (positions.isEmpty()) {
                placeable.place(0, 0)
                return@layout
            }
            val page = pagerState.currentPage.coerceIn(positions.indices)
            val fraction = pagerState.currentPageOffsetFraction
            val next = (if (fraction > 0f) page + 1 else page - 1).coerceIn(positions.indices)
            val from = positions[page]
            val to = positions[next]
            val center = lerp(from.left + from.width / 2, to.left + to.width / 2, abs(fraction))
            placeable.place(center.roundToPx() - placeable.width / 2, 0)
        }
    }
}
