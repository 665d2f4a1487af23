/*
 * Lays out puzzle children inside a container sized by constrainSize from the constraints and the
 * current ratio. Each measure pass reads the three lambdas, optionally logs through Logger3, and
 * checks the size against the constraints when AppFeatures is initialized. It then derives a chunk
 * size and gaps, and reports the chunk size and a padding offset through the callbacks. Each child
 * is measured at a fixed rect from its ParentData and placed, in the layout block via
 * placeChildren, shifted by an offset that centres the gap-reduced bundle.
 */
package com.ralbenex.puzzle.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.util.fastForEach

import unnamed.AppFeatures
import unnamed.Logger3
import unnamed.ParentData
import unnamed.constrainSize

import kotlin.math.absoluteValue
import kotlin.math.roundToInt

/**拼图布局的测量策略  */
class PuzzleMeasurePolicy(
    private val ratio: () -> Float,
    private val margin: () -> Float,
    private val paddingRate: () -> Float,
    private val onOffsetChange: (Offset) -> Unit,
    private val onUnitChange: (Float) -> Unit,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // The lambdas are read on every pass, so changed values apply on the next measure without
        // a new policy.
        val ratio = ratio()
        val margin = margin()
        val paddingRate = paddingRate()

        val container = constrainSize(constraints, ratio)

        val finalWidth = container.width
        val finalHeight = container.height

        // The values are captured before the enabled check; the block writes them back around the
        // log call and then restores the saved state under the same lock.
        val frameDepth = Logger3.state.frameDepth
        val frameIndex = Logger3.state.frameIndex
        if (Logger3.state.isEnabled) {
            val previousDepth: Int
            val previousIndex: Int
            synchronized(Logger3.state) {
                previousDepth = Logger3.state.frameDepth
                previousIndex = Logger3.state.frameIndex
            }
            Logger3.state.frameDepth = frameDepth
            Logger3.state.frameIndex = frameIndex
            try {
                Logger3.w(
                    "PuzzleMeasurePolicy",
                    "constraints:$constraints, ratio:$ratio, margin:$margin, paddingRate:$paddingRate" +
                        ", finalWidth:$finalWidth, finalHeight:$finalHeight",
                    this@PuzzleMeasurePolicy,
                )
            } finally {
                // 仅当期间未被其他调用改动时才恢复原状态
                synchronized(Logger3.state) {
                    if (Logger3.state.frameDepth == frameDepth && Logger3.state.frameIndex == frameIndex) {
                        Logger3.state.frameDepth = previousDepth
                        Logger3.state.frameIndex = previousIndex
                    }
                }
            }
        }

        // When AppFeatures is initialized, non-fixed constraints, or a size more than 3 pixels
        // from the max constraints, raise an AssertionError.
        if (AppFeatures.isInitialized()) {
            val mismatch =
                !constraints.hasFixedWidth || !constraints.hasFixedHeight ||
                    (finalWidth - constraints.maxWidth).absoluteValue > 3 ||
                    (finalHeight - constraints.maxHeight).absoluteValue > 3

            if (mismatch) {
                val msg = "PuzzleMeasurePolicy measure final size mismatch, finalWidth:$finalWidth, finalHeight:$finalHeight" +
                        ", constraints:${constraints}"
                throw AssertionError(msg)
            }
        }

        //0.块尺寸
        val horizontalGaps: Float
        val verticalGaps: Float
        val chunkSize: Float

        // Uses integer division. For 900x600, 900*2/3 = 600, so this branch runs: margin 0.5 gives
        // horizontal gaps 56.25, ratio 1.5 gives vertical gaps 37.5, and the chunk is 600/16 =
        // 37.5.
        if (finalHeight <= finalWidth * 2 / 3) {//高不超过宽的2/3
            horizontalGaps = (finalWidth / 8f) * margin
            verticalGaps = horizontalGaps / ratio
            chunkSize = finalHeight / 16f
        } else {//高超过宽的2/3
            // Both chunk and gaps scale with width only; for 400 wide and margin 0.5, the gaps are
            // 50 and the chunk is 25.
            horizontalGaps = margin * (finalWidth / 4f)
            chunkSize = (finalWidth / 16f)
            verticalGaps = horizontalGaps / ratio
        }

        val vRatio = 1f / ratio

        // Both callbacks fire during measure, before any child is measured. The vertical offset is
        // divided by the ratio.
        onUnitChange.invoke(chunkSize)
        onOffsetChange.invoke(Offset(paddingRate * chunkSize, paddingRate * chunkSize * vRatio))

        // coerceAtLeast keeps the bundle non-negative when the gaps exceed the container. In the
        // 900x600 case, 843.75 rounds to 844 and 562.5 rounds to 563.
        val bundleWidth = (finalWidth - horizontalGaps).roundToInt().coerceAtLeast(0)
        val bundleHeight = (finalHeight - verticalGaps).roundToInt().coerceAtLeast(0)

        val bundleSize = IntSize(bundleWidth, bundleHeight)
        // Centres the bundle: (900-844)/2 = 28 and (600-563)/2 = 18.5, which rounds to 19. It is a
        // var because a constraint shift is added below.
        var parentOffset = IntOffset(
            ((finalWidth - bundleSize.width) / 2.0).roundToInt(),
            ((finalHeight - bundleSize.height) / 2.0).roundToInt(),
        )
        // Every measurable must carry ParentData, or the cast throws. Each child is measured at
        // exactly its rect, and its top-left is kept for placement.
        val placeInfos =
            measurables.map { measurable ->
                val rect =
                    (measurable.parentData as ParentData).computeRect(bundleSize, IntSize(finalWidth, finalHeight))
                val childPlaceable =
                    measurable.measure(
                        Constraints.fixed(rect.width, rect.height),
                    )
                Pair(childPlaceable, rect.topLeft)
            }

        // When the constraints clamp the container, half the difference is added so the children
        // stay centred in the reported size. The shift is zero when the container already fits.
        val x = constraints.constrainWidth(finalWidth)
        val y = constraints.constrainHeight(finalHeight)

        parentOffset += IntOffset(
            ((x - finalWidth) / 2.0).roundToInt(),
            ((y - finalHeight) / 2.0).roundToInt(),
        )

        return layout(x, y) {
            placeChildren(placeInfos, parentOffset, this)
        }
    }

    private fun placeChildren(
        placeInfos: List<Pair<Placeable, IntOffset>>,
        offsetOutSide: IntOffset,
        placeScope: Placeable.PlacementScope
    ) {
        placeInfos.fastForEach { placeInfo ->
            with(placeScope) {
                // placeRelative mirrors x in right-to-left layouts; each child lands at its rect's
                // top-left plus the outside offset.
                placeInfo.first.placeRelative(
                    placeInfo.second + offsetOutSide
                )
            }
        }
    }

}
