/*
 * Supplies a Compose Alignment that offsets content by half its own size back from the far corner
 * of the space.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

// Centers the item on the bottom-right corner of the space
class CenterAlignment : Alignment {
    override fun align(
        size: IntSize,
        space: IntSize,
        layoutDirection: LayoutDirection
    ): IntOffset {
        // Example: size 20x10 in space 100x50 gives (90, 45); layoutDirection is ignored, so RTL
        // layouts get the same offset.
        return IntOffset(
            space.width - (size.width / 2),
            space.height - (size.height / 2)
        )
    }

    companion object {
        val INSTANCE = CenterAlignment()
    }
}
