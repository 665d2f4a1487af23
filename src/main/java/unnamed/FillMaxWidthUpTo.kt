package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Width of [fraction] of the available width, but no more than [maxWidth] (just [maxWidth] when the
 * available width is unbounded), kept within the incoming constraints.
 */
fun Modifier.fillMaxWidthUpTo(fraction: Float, maxWidth: Dp): Modifier = layout { measurable, constraints ->
    val cap = maxWidth.roundToPx()
    val target = if (constraints.hasBoundedWidth) min((constraints.maxWidth * fraction).roundToInt(), cap) else cap
    val width = target.coerceIn(constraints.minWidth, constraints.maxWidth)
    val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
    layout(placeable.width, placeable.height) { placeable.place(0, 0) }
}
