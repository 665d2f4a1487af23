/*
 * A Compose modifier element that creates a TabIndicatorAnchorPageNode from a pager state and tab
 * positions. Being a data class, it compares by these two values. update writes new values into
 * the existing node instead of replacing it.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class TabIndicatorAnchorPageModifier(
    val pagerState: PagerState,
    val tabPositionsState: State<List<TabPosition>>
) : ModifierNodeElement<TabIndicatorAnchorPageNode>() {
    override fun create(): TabIndicatorAnchorPageNode =
        TabIndicatorAnchorPageNode(pagerState, tabPositionsState)

    /**
     * Reports no properties to the inspector.
     */
    override fun InspectorInfo.inspectableProperties() {}

    override fun update(node: TabIndicatorAnchorPageNode) {
        node.pagerState = pagerState
        node.tabPositionsState = tabPositionsState
    }
}
