/*
 * A Compose modifier element and node that size and place a tab indicator from a list of tab
 * positions. Compose compares elements by the identity of the positions State and the equality of
 * the other values. On a change, update copies the new values into the existing node, so the
 * node's Animatables survive. The node reads tabPositions.value during measure, clamps the
 * selected index, and lays out the indicator at the target tab's width and left edge, either
 * directly or through two Animatables it creates lazily.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.launch

/**
 * Gives the indicator the width of the selected tab and moves it under that tab; with [animate]
 * the move and the width change run with [spec].
 */
internal class TabIndicatorOffset(
    private val tabPositions: State<List<TabPosition>>,
    private val selectedTabIndex: Int,
    private val animate: Boolean,
    private val spec: AnimationSpec<Dp>,
) : ModifierNodeElement<TabIndicatorOffsetNode>() {
    override fun create() = TabIndicatorOffsetNode(tabPositions, selectedTabIndex, animate, spec)

    override fun update(node: TabIndicatorOffsetNode) {
        node.tabPositions = tabPositions
        node.selectedTabIndex = selectedTabIndex
        node.animate = animate
        node.spec = spec
    }

    /**
     * tabPositions is compared by identity, so the same State holding a new list counts as
     * unchanged, and a new State object counts as a change.
     */
    override fun equals(other: Any?): Boolean =
        other is TabIndicatorOffset && other.tabPositions === tabPositions &&
            other.selectedTabIndex == selectedTabIndex && other.animate == animate && other.spec == spec

    override fun hashCode(): Int =
        ((tabPositions.hashCode() * 31 + selectedTabIndex) * 31 + animate.hashCode()) * 31 + spec.hashCode()
}

internal class TabIndicatorOffsetNode(
    var tabPositions: State<List<TabPosition>>,
    var selectedTabIndex: Int,
    var animate: Boolean,
    var spec: AnimationSpec<Dp>,
) : Modifier.Node(), LayoutModifierNode {
    private var offset: Animatable<Dp, *>? = null
    private var width: Animatable<Dp, *>? = null

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val positions = tabPositions.value
        // With no positions yet, the child is measured with the given constraints and placed at
        // 0,0 unchanged.
        if (positions.isEmpty()) {
            val placeable = measurable.measure(constraints)
            return layout(placeable.width, placeable.height) { placeable.place(0, 0) }
        }
        // coerceIn keeps an out-of-range index on the nearest tab; for example, index 5 with 3
        // tabs uses tab 2.
        val target = positions[selectedTabIndex.coerceIn(positions.indices)]
        val currentWidth = follow(width, target.width) { width = it }
        val currentOffset = follow(offset, target.left) { offset = it }
        // The width is rounded to pixels and pressed into the incoming bounds, and the child is
        // measured at exactly that width. The layout itself takes the full maxWidth, so the offset
        // has room to move the child.
        val widthPx = currentWidth.roundToPx().coerceIn(constraints.minWidth, constraints.maxWidth)
        val placeable = measurable.measure(constraints.copy(minWidth = widthPx, maxWidth = widthPx))
        return layout(constraints.maxWidth, placeable.height) {
            placeable.place(currentOffset.roundToPx(), 0)
        }
    }

    /** The value to lay out now: the target itself, or the animation's value while it runs towards it. */
    private fun follow(current: Animatable<Dp, *>?, target: Dp, store: (Animatable<Dp, *>) -> Unit): Dp {
        // Without animation the target is used directly, and any existing Animatable is left as it
        // was.
        if (!animate) return target
        // On the first animated measure the Animatable starts at the target, so nothing animates
        // when the indicator first appears.
        val animatable = current ?: Animatable(target, Dp.VectorConverter).also(store)
        // An animation is launched only when the target differs. Reading value during measure lets
        // Compose remeasure as the animation advances.
        if (animatable.targetValue != target) {
            coroutineScope.launch { animatable.animateTo(target, spec) }
        }
        return animatable.value
    }
}
