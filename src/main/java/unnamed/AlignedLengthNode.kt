/*
 * Provides an aligned aspect-ratio node whose ratio is read from a lambda on each access, so the
 * ratio can change without replacing the node.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.node.invalidatePlacement

internal class AlignedLengthNode(private var lengthProvider: () -> Float, alignment: Alignment = Alignment.Center) : AlignedAspectRatioNode(alignment) {

    override val aspectRatio: Float get() = lengthProvider()

    fun update(lengthProvider: () -> Float, alignment: Alignment) {
        // A new lambda may yield a new ratio, so measurement is redone; a change of alignment
        // alone only moves content, so placement is enough.
        if (this.lengthProvider != lengthProvider) {
            this.lengthProvider = lengthProvider
            this.alignment = alignment
            if (isAttached) invalidateMeasurement()
        } else if (this.alignment != alignment) {
            this.alignment = alignment
            if (isAttached) invalidatePlacement()
        }
    }

}
