/*
 * Draws a one-thumb-high slider on a Canvas and passes horizontal drags to the SliderScope. Each
 * recomposition re-registers the value listener and density on the slider. The gesture block is
 * keyed only on the slider, so rememberUpdatedState lets it call the newest start and end
 * callbacks without restarting. The thumb and track are drawn under a clip that excludes a square
 * around the thumb; the circles are drawn after the clip is lifted.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Horizontal slider for [slider]: one thumb high, horizontal drags move the value, the area
 * around the thumb is kept free of track.
 */
@Composable
fun horizontalSliderState(
    modifier: Modifier = Modifier,
    slider: SliderScope,
    paddingValues: PaddingValues = PaddingValues(0.dp),
    onValueChange: (sliderState: SliderScope, value: Float, fromUser: Boolean) -> Unit = SliderChangeNoOp,
    onStart: (sliderState: SliderScope) -> Unit = SliderStartNoOp,
    onEnd: (sliderState: SliderScope) -> Unit = SliderEndNoOp,
) {
    // Set on every recomposition, so the slider always reports to the latest onValueChange.
    slider.setOnValueChangeListener(onValueChange)
    slider.updateDensity(LocalDensity.current)
    val start by rememberUpdatedState(onStart)
    val end by rememberUpdatedState(onEnd)
    Canvas(
        modifier = modifier
            .padding(paddingValues)
            .wrapContentHeight()
            .height(slider.thumbWidth + slider.strokeWidth)
            .pointerInput(slider) {
                // Start resets the slider before onStart runs. End and cancel both clear the drag
                // state and call onEnd, so an interrupted drag still ends. Each drag step passes
                // the canvas size and the x delta.
                detectHorizontalDragGestures(
                    onDragStart = {
                        slider.reset()
                        start(slider)
                    },
                    onDragEnd = {
                        slider.resetDragState()
                        end(slider)
                    },
                    onDragCancel = {
                        slider.resetDragState()
                        end(slider)
                    },
                    onHorizontalDrag = { _, delta -> slider.onDrag(size, delta) }
                )
            }
    ) {
        val center = slider.coerceOffset(size)
        val thumbPx = slider.thumbWidth.toPx()
        // The margin widens the excluded square on every side, e.g. thumb 24px and margin 4px give
        // a 32px square around the center.
        val margin = slider.getTrackHeight().toPx()
        val half = thumbPx / 2
        // Saving before the clip and restoring in finally keeps the clip from reaching the
        // circles, even if drawing throws.
        drawContext.canvas.save()
        try {
            drawContext.transform.clipRect(
                center.x - half - margin,
                center.y - half - margin,
                center.x + half + margin,
                center.y + half + margin,
                ClipOp.Difference
            )
            slider.drawThumb(this)
            // The track is drawn only when canStartDrag reports true.
            if (slider.canStartDrag()) slider.drawTrack(this)
        } finally {
            drawContext.canvas.restore()
        }
        // Drawn after the restore, so the circles are not clipped.
        slider.drawSliderCircles(this, thumbPx, center)
    }
}
