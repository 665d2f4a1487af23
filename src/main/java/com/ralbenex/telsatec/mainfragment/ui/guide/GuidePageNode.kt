/*
 * Draw modifier node that forwards drawing to a BaseDrawNode delegate. The delegate reports
 * changed area bits through a callback, and the node ORs them into updateFraction and requests a
 * redraw. At draw time the pending bits are passed once to the delegate's onLayoutChanged with
 * this node's layout coordinates and then cleared. After that, the delegate draws the overlay.
 */
package com.ralbenex.telsatec.mainfragment.ui.guide

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.requireLayoutCoordinates
import androidx.compose.ui.unit.Density
import unnamed.BaseDrawNode

class GuidePageNode(delegate: BaseDrawNode) : Modifier.Node(), DrawModifierNode {
    var delegate: BaseDrawNode = delegate
        set(value) {
            if (field == value) return
            field.removeInvalidateCallback(invalidateCallback)
            field = value
            if (isAttached) {
                // 0x1ff sets every bit from 0x01 to 0x100, so the new delegate refreshes all
                // areas.
                updateFraction = 0x1ff
                value.addInvalidateCallback(invalidateCallback)
                invalidateDraw()
            }
        }

    /**
     * Redraws happen only through the explicit invalidateDraw calls in this class.
     */
    override val shouldAutoInvalidate: Boolean = false

    private var updateFraction = 0

    private val invalidateCallback: (Int) -> Unit = ::onDelegateInvalidated

    private fun onDelegateInvalidated(area: Int) {
        updateFraction = area or updateFraction
        invalidateDraw()
    }

    private fun updateDelegate(density: Density) {
        // Returning when nothing is pending avoids a layout refresh on every frame; the attachment
        // check guards requireLayoutCoordinates.
        if (!isAttached || updateFraction == 0) return
        val coordinates = requireLayoutCoordinates()
        delegate.onLayoutChanged(density, coordinates, updateFraction)
        updateFraction = 0
    }

    override fun ContentDrawScope.draw() {
        updateDelegate(density = this)
        delegate.drawOverlay(scope = this)
    }

    override fun onAttach() {
        super.onAttach()
        updateFraction = 0x1ff
        delegate.addInvalidateCallback(invalidateCallback)
    }

    override fun onDetach() {
        super.onDetach()
        delegate.removeInvalidateCallback(invalidateCallback)
    }

    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()
        updateFraction = 0x1ff
        invalidateDraw()
    }
}
