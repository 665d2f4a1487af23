package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * [original] laid out in the opposite layout direction, so the children come in mirrored order
 * (see reverseHorizontal).
 */
internal class ReversedHorizontalArrangement(val original: Arrangement.Horizontal) : Arrangement.Horizontal {
    override val spacing: Dp
        get() = original.spacing

    override fun Density.arrange(
        totalSize: Int,
        sizes: IntArray,
        layoutDirection: LayoutDirection,
        outPositions: IntArray,
    ) {
        val reversed = if (layoutDirection == LayoutDirection.Ltr) LayoutDirection.Rtl else LayoutDirection.Ltr
        with(original) { arrange(totalSize, sizes, reversed, outPositions) }
    }
}
