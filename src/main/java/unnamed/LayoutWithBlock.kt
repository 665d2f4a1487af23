package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

/**
 * Lays the content out at the largest size of aspect ratio [scale] (width / height) that fits the
 * incoming constraints, with fixed constraints, centred in the space it is given.
 */
fun Modifier.layoutWithBlock(scale: () -> Float): Modifier = layout { measurable, constraints ->
    val size = constrainSize(constraints, scale())
    val placeable = measurable.measure(Constraints.fixed(size.width, size.height))
    val width = constraints.constrainWidth(size.width)
    val height = constraints.constrainHeight(size.height)
    layout(width, height) {
        placeable.place((width - size.width) / 2, (height - size.height) / 2)
    }
}
