/*
 * Lays out up to five child panels chosen by layoutId 0 to 4. It measures them one after another,
 * so each panel sees only the height left over by the panels measured before it, then stacks them
 * with no gaps. measure sorts the children into slots and passes them to measureReversed when
 * direction is 1, or to measureForward otherwise. Both paths take the widest width and the summed
 * height, clamp both to the parent constraints, and place children relative to the layout
 * direction. Each measure pass calls the current height callback exactly once.
 */
package com.ralbenex.bodybeautify.controller.facialremodeling.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.offset

/**
 * 按 layoutId（0..4）测量并摆放子面板的布局策略。
 *
 *  1) 摆放方向 —— direction == 1 时 layoutId 0、1、2 的面板自顶部起向下依次堆叠，
 *     layoutId==3 靠右接在其后，layoutId==4 贴在底部；其余情况下 0、1、2 自底部起
 *     向上依次堆叠，3、4 靠右继续向上堆叠。面板之间不留空隙。
 *
 *  2) 子面板约束 —— 每个面板测量前，都从可用高度中扣除已测量面板的高度。
 *
 *  3) 高度上报 —— 回调 [setOnHeightChanged] 在每次测量时收到一个高度值。
 */
class FacialRemodelingMeasurePolicy(
    private val direction: Int,
    private var onHeightChanged: (Int) -> Unit
) : MeasurePolicy {

    /**
     * Replacing the callback does not trigger a remeasure, so the new listener first fires on the
     * next measure pass.
     */
    fun setOnHeightChanged(listener: (Int) -> Unit) {
        onHeightChanged = listener
    }

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val isReversed = direction == 1
        // There is one slot per layoutId from 0 to 4. A child with any other id is never measured
        // or placed. For a duplicate id, the later child overwrites the earlier one's slot, so the
        // earlier child is never measured or placed.
        val panels = arrayOfNulls<Measurable>(5)
        measurables.forEach {
            when (it.layoutId) {
                0 -> panels[0] = it
                1 -> panels[1] = it
                2 -> panels[2] = it
                3 -> panels[3] = it
                4 -> panels[4] = it
            }
        }

        return if (isReversed) {
            measureReversed(
                panels[0], panels[1], panels[2], panels[3], panels[4],
                constraints
            )
        } else {
            measureForward(
                panels[0], panels[1], panels[2], panels[3], panels[4],
                constraints
            )
        }
    }

    /**
     * direction == 1：layoutId==4 的面板最先测量并贴在底部；
     * 0、1、2 自顶部起向下逐个放置，3 靠右接在其后。上报高度为 0。
     */
    private fun MeasureScope.measureReversed(
        pixelated: Measurable?,
        shape: Measurable?,
        slimEnlarge: Measurable?,
        extra: Measurable?,
        sidebar: Measurable?,
        constraints: Constraints
    ): MeasureResult {
        // Dropping the minimums lets each panel size to its content. The parent's minimums only
        // come back through constrainWidth and constrainHeight after all panels are measured.
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        // The id 4 panel is measured first, so it gets the full height budget and ids 0, 1, 2 and
        // 3 share what remains, even though it is placed last, at the bottom.
        val sidebarPlaceable = sidebar?.measure(looseConstraints)
        val afterSidebar = shrinkByHeight(looseConstraints, sidebarPlaceable)

        val pixelatedPlaceable = pixelated?.measure(afterSidebar)
        val afterPixelated = shrinkByHeight(afterSidebar, pixelatedPlaceable)

        val shapePlaceable = shape?.measure(afterPixelated)
        val afterShape = shrinkByHeight(afterPixelated, shapePlaceable)

        val slimPlaceable = slimEnlarge?.measure(afterShape)
        val afterSlim = shrinkByHeight(afterShape, slimPlaceable)

        // Id 3 gets whatever height is left after ids 4, 0, 1 and 2. Nothing is measured after it,
        // so its height is not subtracted.
        val extraPlaceable = extra?.measure(afterSlim)

        var panelWidth = 0
        var fill = 0
        fun maxW(p: Placeable?) { if (p != null) panelWidth = maxOf(panelWidth, p.width) }
        fun addH(p: Placeable?) { if (p != null) fill += p.height }
        maxW(sidebarPlaceable); addH(sidebarPlaceable)
        maxW(pixelatedPlaceable); addH(pixelatedPlaceable)
        maxW(shapePlaceable); addH(shapePlaceable)
        maxW(slimPlaceable); addH(slimPlaceable)
        maxW(extraPlaceable); addH(extraPlaceable)

        val w = constraints.constrainWidth(panelWidth)
        // If the parent's minHeight exceeds the sum, h grows and leaves a gap between id 3 and id
        // 4, because id 4 is anchored to h. For example, a sum of 600 with minHeight 800 and id 4
        // at height 100 puts id 4 at y 700, while id 3 ends at y 500.
        val h = constraints.constrainHeight(fill)
        // This direction reports 0 regardless of the panel sizes.
        reportHeight(0)

        return layout(w, h) {
            // 从顶部往下逐个放置，累积 y 自顶向底增长。
            var yCursor = 0
            fun place(p: Placeable?) {
                if (p != null) {
                    p.placeRelative(0, yCursor)
                    yCursor += p.height
                }
            }
            place(pixelatedPlaceable)
            place(shapePlaceable)
            place(slimPlaceable)
            // layoutId==3 靠右对齐，layoutId==4 贴在底部。
            if (extraPlaceable != null) {
                // Using x = w minus the width right-aligns id 3. When h equals the sum of heights,
                // id 3 ends exactly at h minus the id 4 height, where id 4 begins.
                extraPlaceable.placeRelative(w - extraPlaceable.width, yCursor)
            }
            if (sidebarPlaceable != null) {
                sidebarPlaceable.placeRelative(0, h - sidebarPlaceable.height)
            }
        }
    }

    /**
     * direction != 1：0、1、2 自底部起向上逐个放置，3、4 靠右继续向上放置。
     * 上报的高度为总高度扣除 0、1 两个面板后的剩余高度（不小于 0）。
     */
    private fun MeasureScope.measureForward(
        pixelated: Measurable?,
        shape: Measurable?,
        slimEnlarge: Measurable?,
        extra: Measurable?,
        sidebar: Measurable?,
        constraints: Constraints
    ): MeasureResult {
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        val pixelatedPlaceable = pixelated?.measure(looseConstraints)
        val afterPixelated = shrinkByHeight(looseConstraints, pixelatedPlaceable)

        val shapePlaceable = shape?.measure(afterPixelated)
        val afterShape = shrinkByHeight(afterPixelated, shapePlaceable)

        val slimPlaceable = slimEnlarge?.measure(afterShape)
        val afterSlim = shrinkByHeight(afterShape, slimPlaceable)

        val extraPlaceable = extra?.measure(afterSlim)

        // Unlike the reversed path, id 3's height is also subtracted here, so id 4 is measured
        // last and gets the smallest budget.
        val afterExtra = shrinkByHeight(afterSlim, extraPlaceable)

        // layoutId==4 在扣除 layoutId==3 的高度后测量。
        val sidebarPlaceable = sidebar?.measure(afterExtra)

        var panelWidth = 0
        var fill = 0
        fun maxW(p: Placeable?) { if (p != null) panelWidth = maxOf(panelWidth, p.width) }
        fun addH(p: Placeable?) { if (p != null) fill += p.height }
        maxW(pixelatedPlaceable); addH(pixelatedPlaceable)
        maxW(shapePlaceable); addH(shapePlaceable)
        maxW(slimPlaceable); addH(slimPlaceable)
        maxW(extraPlaceable); addH(extraPlaceable)
        maxW(sidebarPlaceable); addH(sidebarPlaceable)

        val w = constraints.constrainWidth(panelWidth)
        val h = constraints.constrainHeight(fill)
        // For example, heights 200, 100, 150, 50 and 80 for ids 0 to 4, under maxHeight 1000, give
        // h = 580. The report is then 580 - 200 - 100 = 280, which is the height taken by ids 2, 3
        // and 4.
        val naturalPanelH = h - heightOf(pixelatedPlaceable) - heightOf(shapePlaceable)
        reportHeight(naturalPanelH.coerceAtLeast(0))
        return layout(w, h) {
            // 从底部往上逐个放置，累积 y 自底向顶减小。
            var yCursor = h
            fun place(p: Placeable?) {
                if (p != null) {
                    yCursor -= p.height
                    p.placeRelative(0, yCursor)
                }
            }
            place(pixelatedPlaceable)
            place(shapePlaceable)
            place(slimPlaceable)
            // layoutId==3 与 layoutId==4 靠右对齐。
            if (extraPlaceable != null) {
                yCursor -= extraPlaceable.height
                // In the example, id 3 lands at y 80.
                extraPlaceable.placeRelative(w - extraPlaceable.width, yCursor)
            }
            if (sidebarPlaceable != null) {
                // Id 4 sits directly above id 3 and does not move yCursor, because nothing is
                // placed after it; in the example it lands at y 0. If h exceeds the sum of
                // heights, the leftover space remains above it.
                sidebarPlaceable.placeRelative(
                    w - sidebarPlaceable.width,
                    yCursor - sidebarPlaceable.height
                )
            }
        }
    }

    // 从约束中扣除已测量面板占用的高度。
    private fun shrinkByHeight(constraints: Constraints, used: Placeable?): Constraints {
        // A missing or zero-height panel leaves the constraints unchanged. Otherwise, offset
        // lowers both the min and max height by the used height, floored at zero, so later panels
        // cannot claim that space.
        return if (used != null && used.height > 0) {
            constraints.offset(vertical = -used.height)
        } else {
            constraints
        }
    }

    /**
     * Applies block to each non-null placeable in the fixed order of ids 0, 1, 2, 3 and 4.
     */
    private inline fun forEachPlaceable(
        pixelated: Placeable?,
        shape: Placeable?,
        slimEnlarge: Placeable?,
        extra: Placeable?,
        sidebar: Placeable?,
        block: (Placeable) -> Unit
    ) {
        pixelated?.let(block)
        shape?.let(block)
        slimEnlarge?.let(block)
        extra?.let(block)
        sidebar?.let(block)
    }

    private fun reportHeight(value: Int) {
        onHeightChanged(value)
    }

    /**
     * A missing panel counts as zero height in the reported-height subtraction.
     */
    private fun heightOf(p: Placeable?): Int = p?.height ?: 0
}
