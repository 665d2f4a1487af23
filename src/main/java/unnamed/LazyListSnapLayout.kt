package unnamed

import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.calculateTargetValue
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A [LayoutItem] implementation that works with a lazy list driven by a [LazyListState].
 *
 * @param lazyListState The state that you're passing into the lazy list implementation.
 * @param snapOffsetForItem A function that returns the offset from the start of the viewport that each item should be snapped to.
 */
@ExperimentalSnapper
public class LazyListSnapLayout(
    private val lazyListState: LazyListState,
    private val snapOffsetForItem: (
        layoutInfo: LayoutItem,
        item: LayoutSize,
    ) -> Int,
) : LayoutItem() {

    /**
     * Offset from the start of the viewport where the scrollable content begins.
     */
    override var startPadding: Int = 0

    /**
     * Checks the lazy list state to determine whether the list can be scrolled forward.
     */
    override fun canScrollForward(): Boolean =
        lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()
            ?.run { index < itemCount - 1 || offset + size > viewportSize }
            ?: false

    /**
     * Checks the lazy list state to determine whether the list can be scrolled backward.
     */
    override fun canScrollBackward(): Boolean =
        lazyListState.layoutInfo.visibleItemsInfo.firstOrNull()
            ?.run { index > 0 || offset < startPadding }
            ?: false

    /**
     * Calculates the target for a fling.
     */
    override fun calculateFlingTarget(
        multiplier: Float,
        decayAnimationSpec: DecayAnimationSpec<Float>,
        maximumValue: Float,
    ): Int {
        // -1 means no visible item sits at or before its snap offset, so there is no target.
        val snapItem = snapItem
            ?: return -1

        val averageSize = averageItemSize

        // averageItemSize reports -1 when nothing is visible or the visible span is empty, and
        // dividing by it would be meaningless.
        if (averageSize <= 0f) {
            // No item size available, return the snap item.
            return snapItem.index
        }

        val offsetOfSnapItem = getOffsetToItem(snapItem.index)
        val offsetOfNextItem = getOffsetToItem(snapItem.index + 1)

        // A multiplier under 0.5 is not treated as a fling. The snap item or the next item is
        // chosen, whichever is nearer its snap point. For example, offsets -30 and 70 give the
        // snap item.
        if (abs(multiplier) < 0.5f /* minimumVelocityToInitiateFling */) {
            // The velocity is too low, we should snap to the nearest item.
            val destination =
                if (abs(offsetOfSnapItem) < abs(offsetOfNextItem)) snapItem.index else snapItem.index + 1
            return destination.coerceIn(0, itemCount - 1)
        }

        // This is the distance the decay would travel from the current position, capped to
        // ±maximumValue.
        val targetOffset = decayAnimationSpec.calculateTargetValue(
            initialValue = 0f,
            initialVelocity = multiplier,
        ).coerceIn(-maximumValue, maximumValue)

        // A backward fling is measured from the next item and kept at or below 0. A forward fling
        // is measured from the snap item and kept at or above 0, so the result never points
        // against the fling.
        val adjustedOffset = if (multiplier < 0)
            (targetOffset + offsetOfNextItem).coerceAtMost(0f)
        else
            (targetOffset + offsetOfSnapItem).coerceAtLeast(0f)
        // This converts distance into items relative to the snap item. With an average of 100,
        // offsetOfSnapItem -30 and targetOffset 230, adjusted is 200 and res is 2.0 + 0.3 = 2.3,
        // which rounds to 2.
        val res = adjustedOffset / averageSize.toDouble() - offsetOfSnapItem / averageSize.toDouble()
        // The result is clamped to a valid index, even for long flings near either end.
        val resultIndex = (snapItem.index + res.roundToInt()).coerceIn(0, itemCount - 1)
        TraceLogger.instance.info {  "calculateFlingTarget: multiplier = $multiplier, itemSize = $averageSize, " +
                "snapItem = $snapItem, resultIndex = $resultIndex, res = $res, " +
                ", offsetOfSnapItem = $offsetOfSnapItem, offsetOfNextItem = $offsetOfNextItem, itemSpacing = $itemSpacing" }
        return resultIndex
    }

    /**
     * Return the offset of the item from the start position.
     */
    override fun getOffsetToItem(index: Int): Int {
        // Visible items use their measured offset. Others are estimated from the snap item using
        // the average size, and the offset is 0 when there is no snap item.
        val visibleItem = visibleSnapItems.find { it.index == index }
        val offset = visibleItem?.let { it.offset - snapOffsetForItem(this, it) }
            ?: snapItem
                ?.let {
                    // For example, snap item index 4 at offset -20, target 7 and average 100 give
                    // -20 + 300, minus the snap offset.
                    val offsetFromSnapItem = (index - it.index) * averageItemSize
                    it.offset + offsetFromSnapItem.roundToInt() - snapOffsetForItem(this, it)
                }
            ?: 0

        return offset
    }

    /**
     * The item that should be snapped to.
     */
    override val snapItem: LayoutSize? by derivedStateOf {
        // This keeps the last visible item whose offset is at or before its snap offset, or null
        // when none qualifies.
        visibleSnapItems.fold<LayoutSize, LayoutSize?>(null) { result, item ->
            if (item.offset <= snapOffsetForItem(this, item))
                item
            else result
        }
    }

    /**
     * A sequence of currently visible items, and their layout information.
     */
    override val visibleSnapItems: Sequence<LayoutSize>
        get() = lazyListState.layoutInfo.visibleItemsInfo
            .asSequence()
            .map(::LazyListSnapItem)

    /**
     * This is the end of the viewport minus the trailing content padding.
     */
    override val viewportSize: Int
        get() = lazyListState.layoutInfo.run { viewportEndOffset - afterContentPadding }

    /**
     * Returns the spacing between items.
     */
    internal val itemSpacing: Int
        get() {
            val layoutInfo = lazyListState.layoutInfo
            // The gap is measured from the first two visible items only, which assumes uniform
            // spacing.
            if (layoutInfo.visibleItemsInfo.size < 2) {
                // If the size is < 2, there has been no spacing, so return 0.
                return 0
            }

            // We just need the first 2 items of the visible items list.
            val firstItem = layoutInfo.visibleItemsInfo[0]
            val secondItem = layoutInfo.visibleItemsInfo[1]

            // We then need the difference in offset between the second and first item, minus the
            // item's size.
            return (secondItem.offset - (firstItem.size + firstItem.offset))
        }

    /**
     * Returns the average item size
     */
    internal val averageItemSize: Float
        get() {
            val layoutInfo = lazyListState.layoutInfo
            if (layoutInfo.visibleItemsInfo.isEmpty()) {
                // There are no visible items, so there is no size.
                return -1f
            }

            // We find the first item and the last element of the visible items.
            val firstItem = layoutInfo.visibleItemsInfo.minByOrNull { it.offset } ?: return -1f
            // The last item is chosen by its end edge, not by its start offset.
            val lastItem = layoutInfo.visibleItemsInfo.maxByOrNull { it.offset + it.size } ?: return -1f

            // First, calculate the bounds. We have to include any spacing between items, which
            // is why we have the minimum offset as part of the min for example, so that the
            // spacing before the first item is considered.
            val minBound = minOf(firstItem.offset, lastItem.offset)
            // For example, items at 0 and 110, each of size 100 with spacing 10, give bounds
            // 0..210. Adding 10 gives 220, and dividing by 2 gives 110 per item including spacing.
            val maxBound = maxOf(firstItem.offset + firstItem.size, lastItem.offset + lastItem.size)

            // Need to check if the min and max bounds are the same, so that we don't divide by 0.
            return if (minBound - maxBound != 0) {
                (maxBound - minBound + itemSpacing) / layoutInfo.visibleItemsInfo.size.toFloat()
            } else {
                -1f
            }
        }

    internal val itemCount: Int
        get() = lazyListState.layoutInfo.totalItemsCount

    override val totalItemCount: Int
        get() = lazyListState.layoutInfo.totalItemsCount

    @Deprecated(
        "endContentPadding is no longer necessary to be passed in",
        ReplaceWith("LazyListSnapperLayoutInfo(lazyListState, snapOffsetForItem)"),
    )
    /**
     * endContentPadding is accepted and ignored.
     */
    constructor(
        lazyListState: LazyListState,
        snapOffsetForItem: (
            layoutInfo: LayoutItem,
            item: LayoutSize,
        ) -> Int,
        endContentPadding: Int = 0,
    ) : this(lazyListState, snapOffsetForItem)
}
