/*
 * Turns a horizontal slider into a Compose modifier node that sizes itself from a HueSliderTheme,
 * draws a full-spectrum hue track with a thumb placed at the current hue, and turns horizontal
 * drags into new hue values reported through onHueChange. Drawing goes to a delegated
 * CacheDrawModifierNode and gestures to a delegated SuspendingPointerInputModifierNode that runs
 * this node's invoke(). measure() and the draw-cache build both recompute track geometry through
 * computeLayout and store it with updateLayout. drawThumb and dispatchHueChange then read that
 * stored geometry. Hues are degrees clamped to 0..360.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputChange

import androidx.annotation.FloatRange
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalDragOrCancellation
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.ui.draw.CacheDrawModifierNode
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp

/**
 * The node holds no hue of its own: hueProvider is read on each draw and at each gesture start,
 * and new values only leave through onHueChange.
 */
class HueSliderNode(
    var style: HueSliderTheme,
    var hueProvider: () -> Float,
    private var onDragStart: () -> Unit,
    private var onDragEnd: () -> Unit,
    var onHueChange: (Float) -> Unit
) : DelegatingNode(),
    LayoutModifierNode,
    PointerInputEventHandler {

    /**
     * Track outline, thumb outline and gradient are built once per cache. The hue is only read
     * inside the draw lambda, so the thumb position is worked out on each draw and not during the
     * cache build.
     */
    private val cacheDrawNode: CacheDrawModifierNode = delegate(
        CacheDrawModifierNode { buildCache() }
    )

    /**
     * The node passes itself as the handler, so the gesture loop in invoke() runs in this
     * delegate's coroutine scope.
     */
    private val pointerInputNode: SuspendingPointerInputModifierNode = delegate(
        SuspendingPointerInputModifierNode(this)
    )

    /**
     * Pixel x positions of the thumb centre for hue 0 and hue 360, written by updateLayout from
     * measure() or buildCache(), whichever ran last.
     */
    private var arcStart = 0f
    private var arcEnd = 0f
    /**
     * Stays false until a layout gives a track with positive width and height; dispatchHueChange
     * ignores drags while it is false.
     */
    private var hasArc = false

    private fun CacheDrawScope.buildCache(): DrawResult {
        // Trace section around the draw cache build; the tracer state is restored afterwards.
        val tracer = LogUtils2
        val sectionId = tracer.state.offset
        val sectionDepth = tracer.state.count
        if (tracer.state.enabled) {
            val previousId: Int
            val previousDepth: Int
            synchronized(tracer.state) {
                previousId = tracer.state.offset
                previousDepth = tracer.state.count
            }
            tracer.state.offset = sectionId
            tracer.state.count = sectionDepth
            try {
                LogUtils2.log("HueSlider draw cache build")
            } finally {
                synchronized(tracer.state) {
                    if (tracer.state.offset == sectionId && tracer.state.count == sectionDepth) {
                        tracer.state.offset = previousId
                        tracer.state.count = previousDepth
                    }
                }
            }
        }

        // The geometry is recomputed from the real draw size rather than reused from measure(), so
        // drawing and drag mapping both follow the size actually being drawn.
        val trackMetrics = computeLayout(
            density = this,
            availableWidth = size.width,
            availableHeight = size.height,
            layoutDirection = layoutDirection,
        )
        updateLayout(trackMetrics)

        // The track width goes to zero or below when horizontal padding plus thumb width and
        // stroke fill the whole width; then only the content is drawn, with no track or thumb.
        if (trackMetrics.trackWidth <= 0f || trackMetrics.trackHeight <= 0f) {
            return onDrawWithContent { drawContent() }
        }

        val trackOutline = style.trackShape.createOutline(
            size = Size(
                trackMetrics.trackWidth,
                trackMetrics.trackHeight
            ),
            layoutDirection = layoutDirection,
            density = this,
        )
        // A zero stroke width gives null, so drawThumb skips the border pass entirely.
        val thumbBorderStroke = if (trackMetrics.thumbStrokeWidth > 0f) {
            Stroke(width = trackMetrics.thumbStrokeWidth)
        } else {
            null
        }
        val thumbOutline = style.thumbShape.createOutline(
            trackMetrics.thumbSize,
            layoutDirection,
            this
        )

        // The gradient starts at x = 0 because drawTrack shifts the canvas to trackLeft before
        // drawing, so the brush is in track-local coordinates.
        val hueBrush = createHueGradient(trackMetrics.trackWidth)
        return onDrawWithContent {
            drawContent()

            drawTrack(
                left = trackMetrics.trackLeft,
                top = trackMetrics.trackTop,
                outline = trackOutline,
                brush = hueBrush,
            )

            drawThumb(
                centerY = trackMetrics.centerY,
                stroke = thumbBorderStroke,
                border = style.thumbBorderStroke.brush,
                thumbSize = trackMetrics.thumbSize,
                thumbShape = thumbOutline,
            )
        }
    }

    // Spans the track width only, so 0 and 360 degrees fall on the track's ends.
    private fun createHueGradient(width: Float): Brush {
        // 361 stops one degree apart (0, 1, ..., 360) at full saturation and value, so the track
        // shows every whole-degree hue.
        val colors = List(SegmentCount + 1) {
            hsvToColor(hue = it * 360f / SegmentCount, saturation = 1f, value = 1f)
        }
        return Brush.horizontalGradient(colors, startX = 0f, endX = width)
    }

    private fun hsvToColor(
        @FloatRange(from = 0.0, to = 360.0) hue: Float,
        @FloatRange(from = 0.0, to = 1.0) saturation: Float,
        @FloatRange(from = 0.0, to = 1.0) value: Float,
    ): Color = Color.hsv(hue, saturation, value)

    private fun DrawScope.drawThumb(
        centerY: Float,
        stroke: Stroke?,
        border: Brush,
        thumbSize: Size,
        thumbShape: Outline,
    ) {
        // Example: hue 90 gives progress 0.25. With arcStart 29 and arcEnd 271 the centre is 29 +
        // 0.25 × 242 = 89.5, and a 24 px thumb's left edge is 77.5.
        val hue = hueProvider()
            .coerceIn(0f, 360f)
        val thumbColor = hsvToColor(
            hue = hue,
            saturation = 1f,
            value = 1f,
        )
        val progress = hue / 360f
        val centerXValue =
            lerp(start = arcStart, stop = arcEnd, fraction = progress)
        val thumbLeft = centerXValue - thumbSize.width / 2f
        val thumbTop = centerY - thumbSize.height / 2f

        // The translate is undone in finally so that the shift never leaks into later drawing,
        // even if drawOutline throws.
        drawContext.transform.translate(left = thumbLeft, top = thumbTop)
        try {
            drawOutline(outline = thumbShape, color = thumbColor)
            stroke?.let { drawOutline(outline = thumbShape, brush = border, style = it) }
        } finally {
            drawContext.transform.translate(left = -thumbLeft, top = -thumbTop)
        }
    }

    private fun DrawScope.drawTrack(
        left: Float,
        top: Float,
        outline: Outline,
        brush: Brush,
    ) {
        drawContext.transform.translate(left = left, top = top)
        try {
            drawOutline(outline = outline, brush = brush)
        } finally {
            drawContext.transform.translate(left = -left, top = -top)
        }
    }

    /**
     * Marks the cache stale, so buildCache runs again before the next draw.
     */
    private fun invalidateDrawing() {
        cacheDrawNode.invalidateDrawCache()
    }

    /**
     * Each side of the track is inset by half the thumb width plus half the border stroke, so a
     * thumb centred at either end stays inside the padding. Example: width 300, start and end
     * padding 16, thumb 24, stroke 2 gives trackLeft 29, trackRight 271, trackWidth 242. Height 40
     * with top and bottom padding 8 gives centerY 20; a track height of 8 gives trackTop 16.
     */
    private fun computeLayout(
        density: Density,
        availableWidth: Float,
        availableHeight: Float,
        layoutDirection: LayoutDirection,
    ): TrackMetrics {
        return with(density) {
            val paddingStart = style.contentPadding.calculateLeftPadding(layoutDirection).toPx()
            val paddingEnd = style.contentPadding.calculateRightPadding(layoutDirection).toPx()
            val paddingTop = style.contentPadding.calculateTopPadding().toPx()
            val paddingBottom = style.contentPadding.calculateBottomPadding().toPx()
            val thumbSize = style.thumbSize.toSize()
            val thumbStrokeWidth = style.thumbBorderStroke.width.toPx()
            val trackHeight = style.trackHeight.toPx()

            val trackLeft = paddingStart + thumbSize.width / 2f + thumbStrokeWidth / 2f
            val trackRight =
                availableWidth - paddingEnd - thumbSize.width / 2f - thumbStrokeWidth / 2f
            val trackWidth = trackRight - trackLeft

            // Clamped so padding larger than the height cannot push centerY above the top padding.
            val verticalSpace = (availableHeight - paddingTop - paddingBottom).coerceAtLeast(0f)
            val centerY = paddingTop + verticalSpace / 2f
            val trackTop = centerY - trackHeight / 2f

            TrackMetrics(
                trackLeft = trackLeft,
                trackTop = trackTop,
                trackWidth = trackWidth,
                trackHeight = trackHeight,
                centerY = centerY,
                thumbSize = thumbSize,
                thumbStrokeWidth = thumbStrokeWidth,
            )
        }
    }

    private fun updateLayout(metrics: TrackMetrics) {
        arcStart = metrics.trackLeft
        arcEnd = metrics.trackLeft + metrics.trackWidth
        hasArc = metrics.trackWidth > 0f && metrics.trackHeight > 0f
    }

    /**
     * The hue provider is compared by identity, so a new lambda instance triggers a redraw even if
     * it returns the same value. The three callbacks are replaced without any invalidation because
     * they are only read when an event happens.
     */
    fun update(
        newStyle: HueSliderTheme,
        newHueProvider: () -> Float,
        newOnDragStart: () -> Unit,
        newOnDragEnd: () -> Unit,
        newOnHueChange: (Float) -> Unit,
    ) {
        var needsRedraw = false
        var needsRelayout = false

        if (hueProvider !== newHueProvider) {
            hueProvider = newHueProvider
            needsRedraw = true
        }
        onDragStart = newOnDragStart
        onDragEnd = newOnDragEnd
        onHueChange = newOnHueChange

        if (style != newStyle) {
            val previous = style
            style = newStyle
            // Only these four fields feed measure() and computeLayout; any other style change,
            // such as shapes or the border brush, only needs a redraw.
            needsRelayout = previous.contentPadding != newStyle.contentPadding ||
                    previous.thumbSize != newStyle.thumbSize ||
                    previous.thumbBorderStroke.width != newStyle.thumbBorderStroke.width ||
                    previous.trackHeight != newStyle.trackHeight
            needsRedraw = needsRedraw || !needsRelayout
        }

        if (isAttached) {
            // A relayout also clears the draw cache, because the cached outlines and gradient
            // depend on the geometry.
            if (needsRelayout) {
                invalidateMeasurement()
                invalidateDrawing()
            } else if (needsRedraw) {
                invalidateDrawing()
            }
        }
    }

    /**
     * The first down is accepted even if it is already consumed. The start hue is read again at
     * the moment the touch slop is crossed, so a hue change during the slop phase is not
     * overwritten. onDragStart and the first dispatch, which uses the over-slop distance, happen
     * only once the slop is crossed.
     */
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)

            var initialHue = hueProvider().coerceIn(0f, 360f)
            var horizontalDrag = 0f

            val drag = awaitHorizontalTouchSlopOrCancellation(
                pointerId = down.id,
            ) { change, overSlop ->
                change.consume()
                initialHue = hueProvider().coerceIn(0f, 360f)
                horizontalDrag = overSlop
                onDragStart()
                dispatchHueChange(initialHue, horizontalDrag)
            }

            // Null means the gesture ended before the touch slop was exceeded.
            if (drag != null) {
                try {
                    // After touch slop is exceeded, we are dragging.
                    var currentDrag: PointerInputChange = drag
                    // The loop stops when the pointer lifts or the drag is cancelled (null).
                    // Because onDragEnd sits in finally, it also runs if the coroutine is
                    // cancelled, but only for gestures that passed the slop.
                    while (currentDrag.pressed) {
                        val nextEvent =
                            awaitHorizontalDragOrCancellation(currentDrag.id) ?: break
                        if (nextEvent.positionChanged()) {
                            // The drag is kept as a running total from the drag start and applied
                            // to initialHue, not stepped per event. After dragging past an end,
                            // the thumb only moves back once the total returns within range.
                            horizontalDrag += nextEvent.positionChange().x
                            dispatchHueChange(initialHue, horizontalDrag)
                            nextEvent.consume()
                        }
                        currentDrag = nextEvent
                    }
                } finally {
                    onDragEnd()
                }
            }
        }
    }

    /**
     * Example: on a 242 px track, a 60.5 px drag is 90 degrees. From an initial hue of 300 that
     * gives 390, which is clamped to 360.
     */
    private fun dispatchHueChange(
        initialHue: Float,
        horizontalDragOffset: Float,
    ) {
        // Drags that arrive before any usable layout, or on a zero-width track, are dropped
        // without calling onHueChange.
        if (!hasArc || arcEnd <= arcStart) {
            return
        }

        val deltaHue = (horizontalDragOffset / (arcEnd - arcStart)) * 360f
        onHueChange((initialHue + deltaHue).coerceIn(0f, 360f))
    }

    /**
     * The slider always takes the full maximum width and throws when the width is unbounded.
     * Example: a 24dp thumb, 8dp track, 2dp border and 8dp top and bottom padding ask for 50dp,
     * rounded to pixels and then fitted to the height constraints.
     */
    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        check(constraints.hasBoundedWidth) { "HueSlider requires a bounded width" }

        val width = constraints.maxWidth
        val contentHeight = maxOf(style.thumbSize.height, style.trackHeight)
        val thumbBorderExtra =
            if (style.thumbBorderStroke.width > 0.0.dp) style.thumbBorderStroke.width else 0.0.dp
        val height = constraints.constrainHeight(
            height = (contentHeight + thumbBorderExtra + style.contentPadding.calculateTopPadding() + style.contentPadding.calculateBottomPadding()).roundToPx()
        )
        updateLayout(
            computeLayout(
                density = this,
                availableWidth = width.toFloat(),
                availableHeight = height.toFloat(),
                layoutDirection = layoutDirection,
            )
        )

        // The wrapped content is forced to exactly the slider's size and placed at the origin, so
        // the track and thumb draw over it in the same coordinates.
        val placeable = measurable.measure(
            constraints = Constraints.fixed(width = width, height = height),
        )

        return layout(
            width = placeable.width,
            height = placeable.height,
        ) {
            placeable.place(x = 0, y = 0)
        }
    }
}

/**
 * The number of gradient intervals across 0..360 degrees; the gradient gets one more colour stop
 * than this.
 */
private const val SegmentCount = 360
