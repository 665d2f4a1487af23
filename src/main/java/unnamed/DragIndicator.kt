/*
 * Draws a vertical line at a fractional horizontal position of the drawing area, with the
 * painter's image centred on it, and moves that line when dragged. Both user drags and the
 * one-time intro animation feed pixel deltas through dragState, and applyDrag turns them into a
 * 0..1 fraction of the current width. The intro animation launches only once the size, loaded,
 * ready and started conditions all hold. Each mark/update method retries startAnimation, so
 * whichever condition is set last triggers it. draw must run on every frame, because it is also
 * what supplies the size.
 */
package unnamed

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DragIndicator(
    private val scope: CoroutineScope,
    private val painter: AsyncImagePainter,
) {
    
    /**
     * Fraction of the width where the line sits, kept in 0..1. It starts at 1 (the right edge),
     * and because it is snapshot state, draw picks up changes.
     */
    private val _progress = mutableFloatStateOf(1f)

    val progress: Float
        get() = _progress.floatValue
    
    private val indicatorSize = DpSize(30.dp, 30.dp)

    /**
     * Stays Unspecified until the first draw call passes a size to updateSize.
     */
    private var size = Size.Unspecified


    private var hasValidSize: Boolean = false

    private var isLoaded: Boolean = false

    private var isReady: Boolean = false

    private var isStarted: Boolean = false

    /**
     * Guards against launching the intro animation twice, even though several callers reach
     * startAnimation.
     */
    private var animationStarted = false

    private var brush: Brush = SolidColor(Color.White)

    /**
     * Every delta, whether from a user drag or from the animation's dragBy, goes through
     * applyDrag.
     */
    val dragState = DraggableState {
        applyDrag(it)
    }

    private val hideEasing = Easing { fraction -> easing(fraction) }

    // Rises to twice the target at two thirds of the duration, then settles back.
    private fun easing(fraction: Float): Float {
        // Split point between the rising and settling phases. At fraction q, f1 gives
        // transform(1)*2 = 2 and f2 gives 2 - transform(0) = 2, so the curve is continuous there.
        val q =  2f / 3f

        fun f1(x: Float): Float {
            return FastOutSlowInEasing.transform(x / q) * 2f
        }
        fun f2(x: Float): Float {
            // Runs from 2 at q down to 2 - transform(1) = 1 at fraction 1.
            return 2f - FastOutSlowInEasing.transform((x - q) / (1f - q))
        }

        return when {
            fraction == 0f -> 0f
            fraction == 1f -> 1f
            fraction <= q -> f1(fraction)
            else -> f2(fraction)
        }
    }

    private fun applyDrag(delta: Float) {
        // Deltas arriving before all four conditions hold are dropped, so the line cannot move
        // before the intro.
        if (!isReadyToDraw()) return
        val width = size.width
        if (width <= 0f) return

        // The pixel delta becomes a fraction of the width. For example, with width 400 a delta of
        // 40 adds 0.1, and the result is clamped so the line stays inside the area.
        val progress = (_progress.floatValue + (delta / width)).coerceIn(0f, 1f)
        _progress.floatValue = progress
    }

    fun markStarted() {
        if (isStarted) return
        isStarted = true
        startAnimation()
    }

    fun startAnimation() {
        if (!isReadyToDraw() || animationStarted) return
        animationStarted = true
        scope.launch {
            // PreventUserInput blocks user drags while the intro runs.
            dragState.drag(MutatePriority.PreventUserInput) {
                val width = size.width
                if (width <= 0f) return@drag
                val startAnima = _progress.floatValue

                val initial = AnimationState(startAnima)
                // With the start at 1 and the target at 0.5, the value is 1 - 0.5*eased. At the
                // easing peak of 2 the value reaches 0, so the line sweeps to the left edge at two
                // thirds of the 1200 ms and then settles in the middle.
                val (target, duration) = 0.5f to 1200
                // Tracks the last pixel position so each frame passes only the difference to
                // dragBy, which applyDrag divides back by the width.
                var prev = startAnima * width

                initial.animateTo(
                    target,
                    animationSpec = tween(duration, easing = hideEasing)
                ) {
                    val currentPx = value * width
                    dragBy(currentPx - prev)
                    prev = currentPx
                }
            }
        }
    }

    fun draw(drawScope: DrawScope) {
        // The size is refreshed before drawing, and this can trigger the intro animation.
        updateSize(drawScope.size)
        if (!hasValidSize) return

        val lineX = _progress.floatValue.let { value ->
            drawScope.size.width * value
        }
        drawScope.drawLine(
            brush = brush,
            start = Offset(lineX, 0f),
            end = Offset(lineX, drawScope.size.height),
            strokeWidth = with(drawScope) { 2.dp.toPx() },
        )

        val indicatorWidth = with(drawScope) { indicatorSize.width.toPx() }
        val indicatorHeight = with(drawScope) { indicatorSize.height.toPx() }
        // Centres the indicator on the line horizontally and on the area vertically. For example,
        // with lineX 200 and a 90 px indicator, dx is 155.
        val dx = lineX - (indicatorWidth / 2f)
        val dy = (drawScope.size.height / 2f) - (indicatorHeight / 2f)

        drawScope.drawContext.transform.translate(dx, dy)

        try {
            with(painter) {
                drawScope.draw(size = Size(indicatorWidth, indicatorHeight))
            }
        } finally {
            // Undoes the translation even if the painter throws, so later drawing in the same
            // scope is not offset.
            drawScope.drawContext.transform.translate(-dx, -dy)
        }
    }

    /**
     * Needs all four flags: a non-empty size, a loaded image, readiness and a start request.
     */
    fun isReadyToDraw(): Boolean {
        return hasValidSize && isLoaded && isReady && isStarted
    }
    fun markReady() {
        if (isReady) return
        isReady = true
        startAnimation()
    }
    fun updateSize(new: Size) {
        // Skips the work when the size is unchanged, so the brush is not rebuilt on every frame.
        if (new == size) return
        size = new
        hasValidSize = new != Size.Unspecified && !new.isEmpty()
        // The three stops spread over the height, which keeps the line opaque in the top half and
        // fades it to transparent at the bottom.
        if (hasValidSize) brush = Brush.verticalGradient(
            listOf(Color.White, Color.White, Color.Transparent),
            startY = 0f,
            endY = new.height
        )
        startAnimation()
    }

    fun markLoaded() {
        if (isLoaded) return
        isLoaded = true
        startAnimation()
    }
}
