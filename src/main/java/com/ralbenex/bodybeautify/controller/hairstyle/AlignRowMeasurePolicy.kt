/*
 * Lays out children in one row. Each child is measured against the width left over after the
 * children before it. The row's height is the tallest child or the minimum height, whichever is
 * larger. The companion's placement routine then centers every child on evenly spaced points
 * across the chosen width.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import kotlin.PublishedApi
import kotlin.jvm.internal.Ref

@PublishedApi
internal class AlignRowMeasurePolicy : MeasurePolicy {
    companion object {
        // Spaces the children evenly across the width and centers each one vertically.
        private fun placeAligned(
            width: Int,
            placeables: List<Placeable>,
            verticalSize: Ref.IntRef,
            scope: Placeable.PlacementScope
        ) {
            // Integer division gives the spacing between centers: three children in width 400 give
            // regions of 100, so centers fall at 100, 200 and 300.
            val columnRegionSize = width / (placeables.size + 1)
            val verticalCenter = verticalSize.element / 2

            placeables.forEachIndexed { index, placeable ->
                val centerPosition =
                    columnRegionSize * (index + 1) - placeable.width / 2

                with(scope) {
                    placeable.place(centerPosition, verticalCenter - placeable.height / 2)
                }
            }
        }
    }

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        var occupiedSpace = 0
        var maxCrossAxisSize = 0
        val verticalSize = Ref.IntRef()
        // Starting from the minimum height keeps the row at least as tall as the constraints
        // demand, even with no children.
        verticalSize.element = constraints.minHeight

        val placeables = measurables.mapIndexed { _, measurable ->
            val placeable = measurable.measure(
                constraints.copy(
                    minWidth = 0,
                    maxWidth = constraints.maxWidth - occupiedSpace,
                    minHeight = 0,
                    maxHeight = constraints.maxHeight
                )
            )

            occupiedSpace += placeable.width

            maxCrossAxisSize = kotlin.math.max(maxCrossAxisSize, placeable.width)
            verticalSize.element = kotlin.math.max(verticalSize.element, placeable.height)

            placeable
        }

        val finalWidth = if (constraints.hasFixedWidth) {
            constraints.maxWidth
        } else {
            (verticalSize.element * placeables.size).coerceAtMost(constraints.maxWidth)
        }

        return layout(finalWidth, verticalSize.element) {
            placeAligned(finalWidth, placeables, verticalSize, this)
        }
    }
}
