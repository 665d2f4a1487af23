/*
 * Lays out four children as a centred column: a preview on top with its first overlay matched to
 * it, and a button row beneath with a second overlay covering the space under the preview. The
 * buttons are measured first so the preview only gets the height they leave over.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

class ColumnMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Children are read by position, so at least four are required; any beyond index 3 are
        // ignored.
        val preview = measurables[0]
        val (effect1, effect2) = measurables.slice(1..2)
        val buttons = measurables[3]
        val buttonsPlaceable = buttons.measure(constraints.copy(minWidth = 0, minHeight = 0))
        // With maxHeight 1000 and buttons 200 tall, the preview may use up to 800.
        val previewPlaceable = preview.measure(
            constraints.copy(
                minWidth = 0,
                minHeight = 0,
                maxHeight = constraints.maxHeight - buttonsPlaceable.height
            )
        )
        val effect1Placeable = effect1.measure(
            Constraints.fixed(
                previewPlaceable.width,
                previewPlaceable.height
            )
        )
        // Spans everything below the preview, not just the buttons: with maxHeight 1000 and a
        // 600-tall preview, it is 400 tall.
        val effect2Placeable = effect2.measure(
            Constraints.fixed(
                buttonsPlaceable.width,
                constraints.maxHeight - previewPlaceable.height
            )
        )
        val width = if (constraints.hasFixedWidth) constraints.maxWidth
        else kotlin.math.max(previewPlaceable.width, buttonsPlaceable.width)
        val height = if (constraints.hasFixedHeight) constraints.maxHeight
        else previewPlaceable.height + buttonsPlaceable.height

        return layout(width, height) {
            previewPlaceable.placeRelative((width - previewPlaceable.width) / 2, 0)
            effect1Placeable.placeRelative((width - effect1Placeable.width) / 2, 0)
            effect2Placeable.placeRelative(
                (width - effect2Placeable.width) / 2,
                previewPlaceable.height
            )
            buttonsPlaceable.placeRelative(
                (width - buttonsPlaceable.width) / 2,
                previewPlaceable.height
            )
        }
    }
}
