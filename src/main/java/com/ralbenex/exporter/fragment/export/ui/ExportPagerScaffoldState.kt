/*
 * Lays out the composable slots keyed 0 to 7 as a wrapping flow of rows, and also holds a
 * visibility flag. measureFlow builds a MeasureScope that tracks the row being filled.
 * measureItems asks the caller to measure each present slot, packs items with a positive size into
 * rows, and flushes each full row into a LineData. The resulting MeasureResult2 keeps the sizes
 * and arrangements, and placeChildren later turns them into x/y offsets through the Compose
 * arrangements, reporting each item through a callback.
 */
package com.ralbenex.exporter.fragment.export.ui

import androidx.collection.IntObjectMap
import androidx.collection.MutableIntObjectMap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.max

class ExportPagerScaffoldState(
    val visible: MutableState<Boolean> = mutableStateOf(false),
    slots: MutableIntObjectMap<@Composable() () -> Unit>.() -> Unit
) {

    /**
     * Built once by running the constructor's builder lambda on a fresh map. Keys are slot
     * indices, and measureItems only ever reads keys 0 through 7.
     */
    val slots: IntObjectMap<@Composable() () -> Unit> =
        MutableIntObjectMap<@Composable() () -> Unit>().apply(slots)

    /**
     * width is the widest flushed row, including spacing and any minimum-size padding. height is
     * the sum of line heights plus vertical spacing between lines.
     */
    data class MeasureResult2(
        val width: Int,
        val height: Int,
        val breakpoint: Dp,
        val maxItemsPerRow: Int,
        val horizontalArrangement: Arrangement.Horizontal,
        val verticalArrangement: Arrangement.Vertical,
        val lineDataList: List<LineData> = emptyList(),
        val emptySizePlaceables: List<Placeable> = emptyList()
    ) {

        // Lines are first positioned vertically against the constraint height, then each line's
        // items horizontally against the constraint width. Each callback therefore gets its line's
        // y and its own x.
        fun placeChildren(
            density: Density,
            constraints: Long,
            layoutDirection: LayoutDirection,
            callback: (x: Int, y: Int, placeable: Placeable) -> Unit
        ) {
            // Packed size: width in the high 32 bits, height in the low 32 bits.
            val verticalPositions = arrangeLines(density, (constraints and 0xFFFFFFFFL).toInt())
            val size = lineDataList.size
            for (lineIndex in 0 until size) {
                val lineData = lineDataList[lineIndex]
                val horizontalPositions =
                    arrangeLineItems(density, lineData, (constraints shr 32).toInt(), layoutDirection)
                val y = verticalPositions[lineIndex]
                val placeablesSize = lineData.placeables.size
                for (placeableIndex in 0 until placeablesSize) {
                    val placeable = lineData.placeables[placeableIndex]
                    val x = horizontalPositions[placeableIndex]
                    callback(x, y, placeable)
                }
            }
        }

        // The arrangement writes into the line's own lazily allocated offset array, and that same
        // array is returned. Each call overwrites the positions from the previous one.
        private fun arrangeHorizontally(
            density: Density,
            lineData: LineData,
            width: Int,
            layoutDirection: LayoutDirection
        ): IntArray {
            with(horizontalArrangement) {
                density.arrange(
                    width,
                    lineData.placeableWidths,
                    layoutDirection,
                    lineData.placeableOffsets
                )
            }
            return lineData.placeableOffsets
        }

        // Like the horizontal pass, this fills and returns the shared linePositions array, so a
        // later call overwrites earlier results.
        private fun arrangeVertically(density: Density, height: Int): IntArray {
            with(verticalArrangement) {
                density.arrange(height, lineHeights, linePositions)
            }
            return linePositions
        }

        override fun toString(): String {
            return "MeasureResult(width=$width, height=$height, breakpoint=$breakpoint, maxItemsInEachRow=$maxItemsPerRow, horizontalArrangement=$horizontalArrangement, verticalArrangement=$verticalArrangement, lineDataList=$lineDataList, emptySizePlaceableList=$emptySizePlaceables)"
        }

        data class LineData(
            val lineHeight: Int,
            val placeables: List<Placeable>
        ) {

            /**
             * Widths are taken directly from the placeables, without the minimum item size that
             * measuring added to the row width.
             */
            val placeableWidths: IntArray by lazy { computeWidths(this) }
            val placeableOffsets: IntArray by lazy { createOffsets(this) }

            override fun toString(): String {
                return "LineData(lineHeight=$lineHeight, placeableList=$placeables)"
            }

            private companion object {

                fun computeWidths(lineData: LineData): IntArray =
                    lineData.placeables.map { it.width }.toIntArray()

                fun createOffsets(lineData: LineData): IntArray =
                    IntArray(lineData.placeableWidths.size)
            }
        }

        // Allocated on first use and reused by every placeChildren call on this result.
        private val lineHeights: IntArray by lazy { computeLineHeights(this) }
        private val linePositions: IntArray by lazy { createLinePositions(this) }

        private companion object {

            fun computeLineHeights(result: MeasureResult2): IntArray =
                result.lineDataList.map { it.lineHeight }.toIntArray()

            fun createLinePositions(result: MeasureResult2): IntArray =
                IntArray(result.lineHeights.size)

            /**
             * These extension forms only forward to the private arrange functions, so
             * placeChildren can call them as members.
             */
            fun MeasureResult2.arrangeLines(density: Density, height: Int): IntArray {
                return arrangeVertically(density, height)
            }

            fun MeasureResult2.arrangeLineItems(
                density: Density,
                lineData: LineData,
                width: Int,
                layoutDirection: LayoutDirection
            ): IntArray =
                arrangeHorizontally(density, lineData, width, layoutDirection)
        }
    }

    /**
     * A fresh MeasureScope is made on each call, so no row state carries over between
     * measurements.
     */
    fun measureFlow(
        density: Density,
        maxWidth: Int,
        minItemSize: Dp,
        horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
        verticalArrangement: Arrangement.Vertical = Arrangement.Top,
        measureItem: (index: Int, itemFactory: @Composable () -> Unit) -> Placeable?
    ): MeasureResult2 {
        val measureScope = MeasureScope(
            density,
            maxWidth,
            minItemSize,
            horizontalArrangement,
            verticalArrangement,
        )

        return measureScope.measureItems(measureItem)
    }

    /**
     * index counts only slots that are present. The loop ends once it has seen as many as the map
     * holds, or after key 7, whichever comes first.
     */
    fun MeasureScope.measureItems(
        measureItem: (index: Int, itemFactory: @Composable () -> Unit) -> Placeable?
    ): MeasureResult2 {

        var index = 0
        val size = slots.size
        for (i in 0 until 8) {
            // Missing keys are skipped and do not advance index.
            val itemFactory = slots[i] ?: continue
            val placeable = measureItem(i, itemFactory)

            when {
                // Example: maxWidth 300, minItemSizePx 100, spacing 8, widths 120 then 90. The
                // first item makes rowWidth 120. The second counts as 100, giving 120+8+100=228,
                // which fits without wrapping.
                placeable != null && placeable.width > 0 && placeable.height > 0 -> {
                    // Check if we can fit the item into the line. Or whether we need
                    // to wrap onto the next line.
                    val wouldNewRowWidthExceedMaxWidth =
                        widthWith(placeable.width) > maxWidth

                    // Avoid wrapping onto a new line if the line is empty
                    if (currentRow.isNotEmpty() && wouldNewRowWidthExceedMaxWidth) {
                        // Flushing before the add moves this item to a fresh row. A lone oversized
                        // item still gets a row to itself.
                        flushRow()
                    }

                    // Add the item to the line
                    rowWidth += if (currentRow.isNotEmpty()) horizontalSpacingPx else 0
                    // Narrow items reserve at least minItemSizePx in the row, even though they are
                    // later placed at their real width.
                    rowWidth += placeable.width.coerceAtLeast(minItemSizePx)
                    rowHeight = max(rowHeight, placeable.height)
                    currentRow.add(placeable)

                    // Continuing the example: with rowWidth 228, the remaining space is
                    // 300-228-8=64, which is below 100. The row is flushed now rather than when
                    // the next item arrives.
                    val isRowEmptySpaceTooSmall = rowWidth >= maxWidth || isRowFull()
                    if (isRowEmptySpaceTooSmall) {
                        flushRow()
                    }
                }
                // Non-null results with zero width or zero height go into no row and only appear
                // in emptySizePlaceables. Null results are dropped.
                placeable != null -> {
                    emptySizePlaceables.add(placeable)
                }
            }
            index++
            if (index >= size) {
                break
            }
        }

        // Pick up anything that's pending.
        flushRow()
        return MeasureResult2(
            width = maxRowWidth,
            height = totalHeight,
            breakpoint = minItemSize,
            maxItemsPerRow = maxItemCount,
            horizontalArrangement = horizontalArrangement,
            verticalArrangement = verticalArrangement,
            lineDataList = lines,
            emptySizePlaceables = emptySizePlaceables
        )
    }

    /**
     * Delegating Density lets roundToPx be called directly on the Dp values below.
     */
    class MeasureScope(
        density: Density,
        val maxWidth: Int,
        val minItemSize: Dp,
        val horizontalArrangement: Arrangement.Horizontal,
        val verticalArrangement: Arrangement.Vertical
    ) : Density by density {

        val minItemSizePx: Int = minItemSize.roundToPx()
        val horizontalSpacingPx: Int = horizontalArrangement.spacing.roundToPx()
        val verticalSpacingPx: Int = verticalArrangement.spacing.roundToPx()

        val emptySizePlaceables = mutableListOf<Placeable>()
        val lines = mutableListOf<MeasureResult2.LineData>()

        /**
         * These running totals belong to the row being filled. flushRow resets them after each
         * line.
         */
        var currentRow = mutableListOf<Placeable>()
        var rowWidth = 0
        var rowHeight = 0
        var maxRowWidth = 0
        var totalHeight = 0
        var maxItemCount = 0

        /**
         * Example: maxWidth 300, rowWidth 200, spacing 8, minimum 100. The remaining space is 92,
         * so the row counts as full.
         */
        fun isRowFull(): Boolean {
            val remainingSpace = maxWidth - rowWidth - horizontalSpacingPx
            return remainingSpace < minItemSizePx
        }

        /**
         * Returns what rowWidth would become if this item were added. Spacing is counted only when
         * the row already holds an item.
         */
        fun widthWith(placeableWidth: Int): Int {
            val spacing = if (currentRow.isNotEmpty()) horizontalSpacingPx else 0
            val width = placeableWidth.coerceAtLeast(minItemSizePx)
            return rowWidth + spacing + width
        }

        /**
         * Calling this with an empty row does nothing, which is why the final call after the loop
         * is harmless.
         */
        fun flushRow() {
            if (currentRow.isEmpty()) {
                return
            }

            if (lines.isNotEmpty()) {
                totalHeight += verticalSpacingPx
            }

            // The line keeps the current list object. currentRow is then replaced rather than
            // cleared, so the stored line is not emptied.
            lines += MeasureResult2.LineData(rowHeight, currentRow)
            maxItemCount = max(maxItemCount, currentRow.size)
            maxRowWidth = max(maxRowWidth, rowWidth)
            totalHeight += rowHeight
            currentRow = mutableListOf()
            rowWidth = 0
            rowHeight = 0
        }
    }
}
