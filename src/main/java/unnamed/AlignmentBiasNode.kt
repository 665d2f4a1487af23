/*
 * Layout node that reports its stored bias as its aspect ratio and leaves alignment to the
 * AlignedAspectRatioNode base. Its update method asks for only as much new layout as each change
 * needs.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.node.invalidatePlacement

class AlignmentBiasNode(
    private var verticalBias: Float,
    alignment: Alignment = Alignment.Center
) : AlignedAspectRatioNode(alignment) {

    override val aspectRatio: Float
        get() = verticalBias

    /**
     * A bias change also stores the new alignment and requests a remeasure, which covers placement
     * too. An alignment-only change requests just a new placement. No invalidation is requested
     * while the node is detached.
     */
    fun update(verticalBias: Float, alignment: Alignment) {
        if (this.verticalBias != verticalBias) {
            this.verticalBias = verticalBias
            this.alignment = alignment
            if (isAttached) {
                // verticalBias 变化时需要重新测量
                invalidateMeasurement()
            }
        } else if (this.alignment != alignment) {
            this.alignment = alignment
            if (isAttached) {
                invalidatePlacement()
            }
        }
    }
}
