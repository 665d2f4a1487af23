/*
 * Draws a saturation/value picker square for one hue with a movable thumb, and turns touches into
 * saturation and value updates. Measurement and the draw cache each run computeLayout and store
 * the result through updateLayout. The shared panel fields then drive thumb placement, gradient
 * sizes and pointer-to-value mapping. The gradient brushes are cached per hue and cleared when the
 * panel size changes. The update method swaps in new inputs and asks for remeasurement or a
 * draw-cache rebuild, but only while the node is attached.
 */
package unnamed

import androidx.annotation.FloatRange
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.draw.CacheDrawModifierNode
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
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
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp

/**
 * Node implementation for [SaturationValuePanel] that manages drawing, pointer input,
 * and hue-specific brush caching in a single location.
 */
internal class SaturationValuePanelNode(
    private var spec: PaletteState,
    private var hueProvider: () -> Float,
    private var saturationProvider: () -> Float,
    private var valueProvider: () -> Float,
    private var onChangeStarted: () -> Unit,
    private var onChangeFinished: () -> Unit,
    private var onValueChange: (saturation: Float, value: Float) -> Unit,
) : DelegatingNode(), LayoutModifierNode, PointerInputEventHandler {

    /**
     * Pairs the two gradients with the exact hue they were built for; getOrCreateBrushes reuses an
     * entry only when the current clamped hue is equal to this hue.
     */
    data class SaturationValueBrushesEntry(
        val hue: Float,
        val saturationBrush: Brush,
        val valueBrush: Brush,
    )

    /** The panel's rectangle inside the padding and thumb insets, with the thumb's size and stroke. */
    private data class PanelLayout(
        val panelLeft: Float,
        val panelTop: Float,
        val panelWidth: Float,
        val panelHeight: Float,
        val thumbSize: Size,
        val thumbStrokeWidth: Float,
    )

    /**
     * Copy of the most recent PanelLayout, written by updateLayout from both measure and the draw
     * cache and read by drawing and pointer handling, so all three use the same rectangle.
     */
    private var panelLeft = 0f
    private var panelTop = 0f
    private var panelWidth = 0f
    private var panelHeight = 0f
    /**
     * False until a layout with positive width and height is stored, so touches before that are
     * ignored.
     */
    private var hasArea = false

    /**
     * Null when nothing is cached yet or after updateLayout saw the panel size change; gradient
     * extents depend on panelWidth and panelHeight.
     */
    private var cachedBrushes: SaturationValueBrushesEntry? = null

    /**
     * The draw cache reruns buildDrawResult when invalidateDrawCache is called or the draw size
     * changes, and otherwise replays the last DrawResult.
     */
    private val cacheDrawNode = delegate(CacheDrawModifierNode { buildDrawResult() })
    /**
     * Passing this makes invoke below the pointer handler for the node.
     */
    private val pointerNode = delegate(SuspendingPointerInputModifierNode(this))

    /**
     * Each gesture reports start, one value at the first press and one value per move of the
     * tracked pointer. The finally block sends the finish callback even when the loop ends by
     * cancellation.
     */
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false lets the panel react even if another handler already
            // consumed the down.
            val down = awaitFirstDown(requireUnconsumed = false)
            onChangeStarted()
            onPositionChanged(down.position)
            down.consume()
            try {
                var current = down
                while (current.pressed) {
                    val event = awaitPointerEvent()
                    // Follows the pointer that started the gesture; if its id is missing from the
                    // event, the first change is used instead, and the loop stops if there are no
                    // changes.
                    val track = event.changes.firstOrNull { it.id == current.id }
                        ?: event.changes.firstOrNull()
                        ?: break
                    if (!track.pressed) break
                    // Only real movement produces a new value, so stationary events do not repeat
                    // the callback.
                    if (track.positionChanged()) {
                        onPositionChanged(track.position)
                        track.consume()
                    }
                    current = track
                    if (!current.pressed) break
                }
            } finally {
                onChangeFinished()
            }
        }
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        // Left and right are resolved with the layout direction, so start and end padding swap
        // under right-to-left.
        val leftPadding = spec.contentPadding.calculateLeftPadding(layoutDirection)
        val rightPadding = spec.contentPadding.calculateRightPadding(layoutDirection)
        val topPadding = spec.contentPadding.calculateTopPadding()
        val bottomPadding = spec.contentPadding.calculateBottomPadding()
        // A negative thumb border width counts as zero here.
        val thumbBorderWidth = if (spec.thumbBorder.width > 0.dp) spec.thumbBorder.width else 0.dp
        // Dp.Unspecified is NaN, so an unspecified panel width fills the bounded maximum.
        // Otherwise the size is panel plus padding plus thumb plus border. With 200dp panel, 8dp
        // padding each side, 20dp thumb and 2dp border, that is 238dp, or 476px at density 2,
        // before constraining.
        val measuredWidth =
            if (spec.panelSize.width.value.isNaN()) {
                if (constraints.hasBoundedWidth) {
                    constraints.maxWidth
                } else {
                    Preconditions.fail("SaturationValuePanel requires a bounded width when panelSize.width is Dp.Unspecified")
                }
            } else {
                constraints.constrainWidth(
                    (
                        spec.panelSize.width +
                            leftPadding +
                            rightPadding +
                            spec.thumbSize.width +
                            thumbBorderWidth
                        ).roundToPx()
                )
            }
        // Same rule as the width: fill bounded max height when unspecified, otherwise add padding,
        // thumb and border, then constrain.
        val measuredHeight =
            if (spec.panelSize.height.value.isNaN()) {
                if (constraints.hasBoundedHeight) {
                    constraints.maxHeight
                } else {
                    Preconditions.fail("SaturationValuePanel requires a bounded height when panelSize.height is Dp.Unspecified")
                }
            } else {
                constraints.constrainHeight(
                    (
                        spec.panelSize.height +
                            topPadding +
                            bottomPadding +
                            spec.thumbSize.height +
                            thumbBorderWidth
                        ).roundToPx()
                )
            }

        // computeLayout removes the same padding, thumb size and border, so an unconstrained panel
        // width comes back as panelSize.width, apart from rounding.
        val layout = computeLayout(
            density = this,
            width = measuredWidth.toFloat(),
            height = measuredHeight.toFloat(),
            layoutDirection = layoutDirection
        )
        // Stored at measure time so touches map correctly even before the first draw.
        updateLayout(layout)

        // The child is forced to the panel's exact size, and the layout uses the child's resulting
        // size.
        val placeable = measurable.measure(
            Constraints.fixed(measuredWidth, measuredHeight)
        )

        return layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }

    private fun CacheDrawScope.buildDrawResult(): DrawResult {
        // Depth and level are read before the enabled check and restored after logging; the log
        // call does not affect the drawing that follows.
        val depth = LogUtils2.state.offset
        val level = LogUtils2.state.count
        if (LogUtils2.state.isEnabled) {
            val previousDepth: Int
            val previousLevel: Int
            synchronized(LogUtils2.state) {
                previousDepth = LogUtils2.state.offset
                previousLevel = LogUtils2.state.count
            }
            LogUtils2.state.offset = depth
            LogUtils2.state.count = level
            try {
                LogUtils2.log("SaturationValuePanel draw cache build")
            } finally {
                // Restore the previous depth and level unless they were changed meanwhile.
                synchronized(LogUtils2.state) {
                    if (LogUtils2.state.offset == depth && LogUtils2.state.count == level) {
                        LogUtils2.state.offset = previousDepth
                        LogUtils2.state.count = previousLevel
                    }
                }
            }
        }

        // The layout is recomputed from the actual draw size, which can differ from the measured
        // one, and stored again so drawing and touches agree.
        val layout =
            computeLayout(this, size.width, size.height, layoutDirection)
        updateLayout(layout)

        // With no positive area only the content is drawn, and the outlines and brushes are
        // skipped.
        if (layout.panelWidth <= 0f || layout.panelHeight <= 0f) {
            return onDrawWithContent {
                drawContent()
            }
        }

        // Outlines are built at the origin in panel-local coordinates; drawPanelOutline and
        // drawThumb translate before drawing them.
        val panelOutline =
            spec.panelShape.createOutline(
                Size(layout.panelWidth, layout.panelHeight),
                layoutDirection,
                this
            )
        // A missing border or one of zero width gives no stroke.
        val panelBorderStroke =
            spec.border
                ?.takeIf { it.width > 0.dp }
                ?.let { Stroke(width = it.width.toPx()) }
        val thumbBorderStroke =
            layout.thumbStrokeWidth.takeIf { it > 0f }?.let { Stroke(width = it) }
        val thumbOutline =
            spec.thumbShape.createOutline(
                layout.thumbSize,
                layoutDirection,
                this
            )

        return onDrawWithContent {
            drawContent()
            // Fetched on every draw rather than at cache build, so a hue change only rebuilds the
            // two gradients when the hue differs from the cached entry.
            val brushes = getOrCreateBrushes()
            drawPanelOutline(
                panelLeft = layout.panelLeft,
                panelTop = layout.panelTop,
                panelOutline = panelOutline,
                saturationGradient = brushes.saturationBrush,
                valueGradient = brushes.valueBrush,
                borderStroke = panelBorderStroke,
                borderBrush = spec.border?.brush
            )
            drawThumb(
                thumbSize = layout.thumbSize,
                thumbOutline = thumbOutline,
                thumbBorderStroke = thumbBorderStroke,
                thumbBorderBrush = spec.thumbBorder.brush
            )
        }
    }

    /**
     * The white-to-hue horizontal gradient is drawn first, then the transparent-to-black vertical
     * gradient over it, which darkens toward the bottom. The border is drawn only when both stroke
     * and brush exist.
     */
    private fun DrawScope.drawPanelOutline(
        panelLeft: Float,
        panelTop: Float,
        panelOutline: Outline,
        saturationGradient: Brush,
        valueGradient: Brush,
        borderStroke: Stroke?,
        borderBrush: Brush?
    ) {
        // The gradients start at 0, so the canvas is moved to the panel corner; the finally block
        // undoes the move even if drawing throws.
        drawContext.transform.translate(panelLeft, panelTop)
        try {
            drawOutline(panelOutline, saturationGradient)
            drawOutline(panelOutline, valueGradient)
            if (borderStroke != null && borderBrush != null) {
                drawOutline(panelOutline, brush = borderBrush, style = borderStroke)
            }
        } finally {
            drawContext.transform.translate(-panelLeft, -panelTop)
        }
    }

    /**
     * The thumb is placed from the stored panel fields, not from the draw-time layout argument,
     * and is filled with the currently selected color.
     */
    private fun DrawScope.drawThumb(
        thumbSize: Size,
        thumbOutline: Outline,
        thumbBorderStroke: Stroke?,
        thumbBorderBrush: Brush
    ) {
        val hue = hueProvider().coerceIn(0f, 360f)
        val saturation = saturationProvider().coerceIn(0f, 1f)
        val value = valueProvider().coerceIn(0f, 1f)
        // Saturation runs left to right, and value runs bottom to top. With panelLeft 20 and width
        // 200, saturation 0.25 gives centerX 70. With panelTop 20 and height 100, value 0.8 gives
        // centerY lerp(120, 20, 0.8) = 40.
        val centerX = lerp(panelLeft, panelWidth + panelLeft, saturation)
        val centerY = lerp(panelHeight + panelTop, panelTop, value)
        val thumbLeft = centerX - thumbSize.width / 2f
        val thumbTop = centerY - thumbSize.height / 2f
        drawContext.transform.translate(thumbLeft, thumbTop)
        try {
            drawOutline(thumbOutline, hsvColor(hue, saturation, value))
            if (thumbBorderStroke != null) {
                drawOutline(
                    thumbOutline,
                    brush = thumbBorderBrush,
                    style = thumbBorderStroke
                )
            }
        } finally {
            drawContext.transform.translate(-thumbLeft, -thumbTop)
        }
    }

    /**
     * Reads panelWidth and panelHeight, so it must run after updateLayout has stored the current
     * size; updateLayout clears the cache when that size changes.
     */
    internal fun getOrCreateBrushes(): SaturationValueBrushesEntry {
        val hue = hueProvider().coerceIn(0f, 360f)
        cachedBrushes?.takeIf { it.hue == hue }?.let { return it }
        // Full-saturation, full-value color of the hue, used as the right end of the saturation
        // gradient.
        val hueColor = hsvColor(hue, 1f, 1f)
        val saturationGradient =
            Brush.horizontalGradient(
                listOf(Color.White, hueColor),
                startX = 0f,
                endX = panelWidth
            )
        val valueGradient =
            Brush.verticalGradient(
                listOf(Color.Transparent, Color.Black),
                startY = 0f,
                endY = panelHeight
            )
        val entry =
            SaturationValueBrushesEntry(
                hue = hue,
                saturationBrush = saturationGradient,
                valueBrush = valueGradient
            )
        cachedBrushes = entry
        return entry
    }

    private fun updateLayout(layout: PanelLayout) {
        // Brushes bake in the old extents, so a size change drops them; a change in position alone
        // keeps them.
        if (panelWidth != layout.panelWidth || panelHeight != layout.panelHeight) cachedBrushes = null
        panelLeft = layout.panelLeft
        panelTop = layout.panelTop
        panelWidth = layout.panelWidth
        panelHeight = layout.panelHeight
        hasArea = layout.panelWidth > 0f && layout.panelHeight > 0f
    }

    /**
     * Inverse of the thumb mapping in drawThumb. With panelTop 20 and height 100, y 40 gives value
     * 1 - 0.2 = 0.8. Touches outside the panel clamp to the nearest edge value.
     */
    private fun onPositionChanged(position: Offset) {
        if (!hasArea || panelWidth <= 0f || panelHeight <= 0f) return
        val saturation = ((position.x - panelLeft) / panelWidth).coerceIn(0f, 1f)
        val value = (1f - (position.y - panelTop) / panelHeight).coerceIn(0f, 1f)
        onValueChange(saturation, value)
    }

    /**
     * Insets the panel by half the thumb plus half its stroke on each side, so a thumb centered on
     * an edge stays inside the padded bounds. The panel therefore loses one full thumb width and
     * stroke width in total.
     */
    private fun computeLayout(
        density: Density,
        width: Float,
        height: Float,
        layoutDirection: LayoutDirection
    ): PanelLayout {
        val paddingStart =
            with(density) {
                spec.contentPadding.calculateLeftPadding(layoutDirection).toPx()
            }
        val paddingEnd =
            with(density) {
                spec.contentPadding.calculateRightPadding(layoutDirection).toPx()
            }
        val paddingTop =
            with(density) {
                spec.contentPadding.calculateTopPadding().toPx()
            }
        val paddingBottom =
            with(density) {
                spec.contentPadding.calculateBottomPadding().toPx()
            }
        val thumbSize = density.run { spec.thumbSize.toSize() }
        val thumbStrokeWidth = density.run { spec.thumbBorder.width.toPx() }

        val thumbHalfWidth = thumbSize.width / 2f + thumbStrokeWidth / 2f
        val thumbHalfHeight = thumbSize.height / 2f + thumbStrokeWidth / 2f

        val panelLeft = paddingStart + thumbHalfWidth
        val panelTop = paddingTop + thumbHalfHeight

        return PanelLayout(
            panelLeft = panelLeft,
            panelTop = panelTop,
            panelWidth = width - paddingEnd - thumbHalfWidth - panelLeft,
            panelHeight = height - paddingBottom - thumbHalfHeight - panelTop,
            thumbSize = thumbSize,
            thumbStrokeWidth = thumbStrokeWidth
        )
    }

    private fun hsvColor(
        @FloatRange(from = 0.0, to = 360.0) hue: Float,
        @FloatRange(from = 0.0, to = 1.0) saturation: Float,
        @FloatRange(from = 0.0, to = 1.0) value: Float
    ): Color =
        Color.hsv(hue = hue, saturation = saturation, value = value)

    /**
     * Providers are compared by identity, so a new lambda instance forces a draw-cache rebuild
     * even if it returns the same value. Callbacks are replaced without a check, because they are
     * only read when invoked.
     */
    fun update(
        newSpec: PaletteState,
        newHueProvider: () -> Float,
        newSaturationProvider: () -> Float,
        newValueProvider: () -> Float,
        newOnChangeStarted: () -> Unit,
        newOnChangeFinished: () -> Unit,
        newOnValueChange: (Float, Float) -> Unit,
    ) {
        var needsCache = false
        var needsDraw = false

        if (hueProvider !== newHueProvider) {
            hueProvider = newHueProvider
            needsCache = true
        }
        if (saturationProvider !== newSaturationProvider) {
            saturationProvider = newSaturationProvider
            needsCache = true
        }
        if (valueProvider !== newValueProvider) {
            valueProvider = newValueProvider
            needsCache = true
        }

        onChangeStarted = newOnChangeStarted
        onChangeFinished = newOnChangeFinished
        onValueChange = newOnValueChange

        // The spec is compared with equals, so an equal new instance changes nothing.
        if (spec != newSpec) {
            val previous = spec
            spec = newSpec
            // Size-affecting fields request remeasurement and a cache rebuild; other spec changes
            // only rebuild the cache.
            if (previous.contentPadding != newSpec.contentPadding ||
                previous.panelSize != newSpec.panelSize ||
                previous.thumbSize != newSpec.thumbSize ||
                previous.thumbBorder.width != newSpec.thumbBorder.width
            ) {
                needsCache = true
                needsDraw = false
                if (isAttached) invalidateMeasurement()
            } else {
                needsCache = true
            }
        }

        // Invalidation is requested only while attached; a detached node picks up the new values
        // on its next measure and draw.
        if (isAttached) {
            if (needsCache) cacheDrawNode.invalidateDrawCache() else if (needsDraw) cacheDrawNode.invalidateDraw()
        }
    }
}
