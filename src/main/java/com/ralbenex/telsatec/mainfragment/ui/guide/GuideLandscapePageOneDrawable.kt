/*
 * Draws a guide overlay for a landscape page: it dims everything outside rounded rectangles around
 * three target areas, then draws the content, three connector lines and a rotated handle image.
 * onLayoutChanged receives an area bitmask. Bits 4, 8 and 16 supply the target rectangles, the
 * highlight path, each line's end and height, and the handle anchor. Bits 32, 64 and 128 supply
 * each text area's box and its line's start x. getAreaForBit pairs each target with one text area
 * (4→32, 8→64, 16→128), which ties one line and one TextAreaConfig together. drawOverlay only
 * reads what layout callbacks stored, so a line appears only once both of its ends are finite.
 */
package com.ralbenex.telsatec.mainfragment.ui.guide

import androidx.collection.LruCache
import androidx.collection.ObjectList
import androidx.collection.mutableIntObjectMapOf
import androidx.collection.objectListOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.isFinite
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImagePainter

import unnamed.BaseDrawNode
import unnamed.GuideState
import unnamed.Logger3

import kotlin.math.roundToInt

/**
 * Holds the painter for the handle image drawn at the anchor. All geometry fields start
 * Unspecified and stay so until onLayoutChanged sees the matching bit.
 */
class GuideLandscapePageOneDrawable(
    state: GuideState,
    private val painter: AsyncImagePainter
) : BaseDrawNode(state) {

    /**
     * Target bits handled by the first loop of onLayoutChanged; each is paired with a text area by
     * getAreaForBit.
     */
    private val areaIds: ObjectList<Int> = objectListOf(4, 8, 16)
    /**
     * Equals 4+8+16+32+64+128, so getLayerMask covers every target bit and every text-area bit.
     */
    private val areaMask: Int = 252
    /**
     * Ends of the three connector lines for text areas 32, 64 and 128; drawLineSegment skips a
     * line while either end is not finite.
     */
    private var lineOneStartOffset: Offset = Offset.Unspecified
    private var lineOneEndOffset: Offset = Offset.Unspecified
    private var lineTwoStartOffset: Offset = Offset.Unspecified
    private var lineTwoEndOffset: Offset = Offset.Unspecified
    private var lineThreeStartOffset: Offset = Offset.Unspecified
    private var lineThreeEndOffset: Offset = Offset.Unspecified
    /**
     * Keeps at most three gradients keyed by line length. Each entry counts as 1 and create
     * returns null, so a miss in get returns null and getOrCreateBrush builds the brush.
     */
    private val brushCache = object : LruCache<Float, Brush>(3) {
        override fun create(key: Float): Brush? {
            return null
        }

        override fun sizeOf(key: Float, value: Brush): Int {
            return 1
        }

    }
    /**
     * Union of rounded rectangles around the stored target rects; drawOverlay dims everything
     * outside it.
     */
    private var path: Path = Path()
    /**
     * Latest rect per target bit in this node's local coordinates; entries are replaced here but
     * never removed.
     */
    private val areaRects = mutableIntObjectMapOf<Rect>()
    /**
     * Left edge and vertical center of target 4's rect; the handle is centered on this point.
     */
    private var anchorOffset: Offset = Offset.Unspecified

    private val handleSize = 64.dp
    /**
     * Order matters: getAreaConfig indexes 0, 1 and 2 for areas 32, 64 and 128.
     */
    private val textAreas: ObjectList<TextAreaConfig> = objectListOf(
        TextAreaConfig(32),
        TextAreaConfig(64),
        TextAreaConfig(128)
    )

    /**
     * Computes how far a text area must move vertically so its center lines up with its connector
     * line. The result goes into Compose state, which getTextOffset reads.
     */
    private data class TextAreaConfig(
        val area: Int,
        val textOffsetState: MutableState<IntOffset> = mutableStateOf(IntOffset.Zero)
    ) {
        private var targetY: Float = 0f
        private var anchorRect: Rect = Rect.Zero

        // Either setter may be called first; each recomputes from the latest pair, using 0 or
        // Rect.Zero for the value not yet set.
        fun setTargetY(value: Float) {
            targetY = value
            updateTextOffset()
        }

        fun setAnchorRect(rect: Rect) {
            anchorRect = rect
            updateTextOffset()
        }

        private fun updateTextOffset() {
            // Example: targetY 300 and an anchor center y of 280 give delta 20, so IntOffset(0,
            // 20) moves the text down 20 px.
            val delta = (targetY - anchorRect.center.y).roundToInt()
            textOffsetState.value = IntOffset(0, delta)
        }
    }

    override fun drawOverlay(scope: ContentDrawScope) {
        // ClipOp.Difference paints the highlight color everywhere except inside the path, leaving
        // the target areas uncovered. It runs before drawContent, so the content is painted over
        // the dim layer.
        scope.clipPath(path, clipOp = ClipOp.Difference) {
            drawRect(color = state.highlightColor)
        }
        scope.drawContent()
        // Lines and the handle come after the content so they stay on top of it.
        drawLineSegment(scope, lineOneStartOffset, lineOneEndOffset)
        drawLineSegment(scope, lineTwoStartOffset, lineTwoEndOffset)
        drawLineSegment(scope, lineThreeStartOffset, lineThreeEndOffset)

        val intrinsicSize = painter.intrinsicSize
        // Skips the handle until the anchor is set and the painter reports a positive intrinsic
        // size, which also keeps the scale division from dividing by zero.
        if (anchorOffset.isFinite && intrinsicSize.width > 0F && intrinsicSize.height > 0F) {
            val handleSizePx = scope.run { handleSize.toPx() }
            val halfHandleSize = handleSizePx / 2F
            // 以锚点为中心，将图片缩放到 handleSize 并旋转 180 度绘制
            scope.translate(
                left = anchorOffset.x - halfHandleSize,
                top = anchorOffset.y - halfHandleSize
            ) {
                // Example: 64 dp at density 2 is 128 px, so a 256 x 256 image gets scale 0.5 on
                // both axes. A zero pivot keeps the scaled image's top-left at the translated
                // point.
                scale(
                    scaleX = handleSizePx / painter.intrinsicSize.width,
                    scaleY = handleSizePx / painter.intrinsicSize.height,
                    pivot = Offset.Zero
                ) {
                    // The pivot is in unscaled image units because rotate sits inside scale.
                    rotate(
                        degrees = 180F,
                        pivot = Offset(intrinsicSize.width / 2F, intrinsicSize.height / 2F)
                    ) {
                        with(painter) {
                            draw(intrinsicSize)
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds from scratch over every stored rect, so a moved area leaves no stale shape; empty
     * rects add nothing. Corners use a 10 dp radius.
     */
    private fun rebuildPath(density: Density) {
        path.reset()
        areaRects.forEachValue {
            if (!it.isEmpty) {
                val cornerRadius = density.run { 10.dp.toPx() }
                path.addRoundRect(
                    roundRect = RoundRect(
                        rect = it,
                        radiusX = cornerRadius,
                        radiusY = cornerRadius
                    )
                )
            }
        }
    }

    override fun onLayoutChanged(
        density: Density,
        coordinates: LayoutCoordinates,
        area: Int
    ) {
        // Only bits set in area are refreshed; other targets keep their earlier rects and offsets.
        areaIds.forEach { areaId ->
            if ((area and areaId) != 0) {
                val boundCoordinates = state.getCoordinates(areaId)
                if (boundCoordinates != null) {
                    // Converts the target's bounds into this node's coordinates so they match the
                    // draw scope.
                    val rect = coordinates.localBoundingBoxOf(boundCoordinates)
                    areaRects[areaId] = rect
                    // Runs once per updated bit, and each run covers all stored rects.
                    rebuildPath(density)
                    val virtualArea = getAreaForBit(areaId)
                    // The line ends 30 dp left of the target at its vertical center, leaving a gap
                    // between the circle and the target.
                    val endOffset = Offset(
                        x = rect.left-density.run { 30.dp.toPx() },
                        y = rect.center.y
                    )
                    setLineEndOffset(virtualArea, endOffset)
                    val currentStart = getLineStartOffset(virtualArea)
                    // The start takes the end's y so the line stays horizontal; its x comes from
                    // updateTextArea.
                    setLineStartOffset(virtualArea, currentStart.copy(y = endOffset.y))
                    getAreaConfig(virtualArea)?.setTargetY(endOffset.y)

                    // Only target 4 carries the handle anchor.
                    if (areaId == 4) {
                        anchorOffset = Offset(
                            rect.left,
                            rect.center.y
                        )
                    }
                }
            }
        }

        // Runs after the target loop, so when a target and its text bit arrive together, the line
        // start's x is set after its y.
        textAreas.forEach { textArea ->
            if ((area and textArea.area) != 0) {
                // 日志输出期间临时设置日志上下文，结束后若未被改动则恢复
                val logger = Logger3.shared
                val depth = logger.context.depth
                val index = logger.context.index
                if (logger.context.enabled) {
                    val savedDepth: Int
                    val savedIndex: Int
                    synchronized(logger.context) {
                        savedDepth = logger.context.depth
                        savedIndex = logger.context.index
                    }
                    logger.context.depth = depth
                    logger.context.index = index
                    try {
                        Logger3.debug("GuideLandscapePageOneDrawable", "update text area for area=", textArea.area)
                    } finally {
                        synchronized(logger.context) {
                            if (logger.context.depth == depth && logger.context.index == index) {
                                logger.context.depth = savedDepth
                                logger.context.index = savedIndex
                            }
                        }
                    }
                }
                // Runs whether or not logging is enabled.
                updateTextArea(density, textArea, coordinates)
            }
        }

        // Reports all six line offsets after this pass. When logging is disabled nothing else
        // remains, so the method returns here.
        val logger = Logger3.shared
        val depth = logger.context.depth
        val index = logger.context.index
        if (!logger.context.enabled) {
            return
        }
        val savedDepth: Int
        val savedIndex: Int
        synchronized(logger.context) {
            savedDepth = logger.context.depth
            savedIndex = logger.context.index
        }
        logger.context.depth = depth
        logger.context.index = index
        try {
            Logger3.debug(
                "GuideLandscapePageOneDrawable",
                "lineOneStartOffset=", lineOneStartOffset,
                "lineOneEndOffset=", lineOneEndOffset,
                "lineTwoStartOffset=", lineTwoStartOffset,
                "lineTwoEndOffset=", lineTwoEndOffset,
                "lineThreeStartOffset=", lineThreeStartOffset,
                "lineThreeEndOffset=", lineThreeEndOffset,
                "area=", area
            )
        } finally {
            synchronized(logger.context) {
                if (logger.context.depth == depth && logger.context.index == index) {
                    logger.context.depth = savedDepth
                    logger.context.index = savedIndex
                }
            }
        }
    }

    private fun updateTextArea(
        density: Density,
        textArea: TextAreaConfig,
        coordinates: LayoutCoordinates
    ) {
        // A text area without coordinates leaves its anchor rect and line start unchanged.
        val boundCoordinates = state.getCoordinates(textArea.area) ?: return
        val bounds = coordinates.localBoundingBoxOf(boundCoordinates)
        textArea.setAnchorRect(bounds)
        val horizontalOffset = getLineStartOffset(textArea.area)
        // The line starts 12 dp right of the text box; y keeps the value set by the target pass.
        val newOffset = horizontalOffset.copy(x = bounds.right + density.run { 12.dp.toPx() })
        setLineStartOffset(textArea.area, newOffset)
    }

    override fun getLayerMask(): Int = areaMask

    private fun drawLineSegment(
        score: DrawScope,
        startOffset: Offset,
        endOffset: Offset
    ) {
        val start = startOffset
        val end = endOffset
        // Nothing is drawn while either end is unset, meaning the layout pass for it has not run
        // yet.
        if (!(start.isFinite && end.isFinite)) {
            return
        }
        // Only left-to-right lines are drawn, from the text area toward the target.
        if (start.x > end.x) {
            return
        }

        val circleRadius = score.run { 6.dp.toPx() }
        val horizontalLength = end.x - start.x
        // Example: with a 6 px radius, start x 100 and end x 200 give lineLength 88, so the line
        // runs from 100 to 188 and the circle covers 194 to 206. A span shorter than four radii
        // skips the whole segment.
        val lineLength = horizontalLength - circleRadius * 2
        if (lineLength < circleRadius * 2) {
            return
        }
        // 绘制圆点
        val circleCenter = end
        score.drawCircle(
            color = Color.White,
            radius = circleRadius,
            center = circleCenter,
            style = Stroke(width = score.run { 2.dp.toPx() })
        )

        // 绘制横线
        score.translate(
            left = start.x,
            top = start.y,
        ) {
            // Drawing in translated coordinates lets the gradient run from 0 to the line length,
            // so lines of equal length at different positions can share one brush.
            val gradientWidth = lineLength
            val lineBrush = getOrCreateBrush(gradientWidth)

            score
                .drawLine(
                    brush = lineBrush,
                    start = Offset.Zero,
                    end = Offset(
                        x = gradientWidth,
                        y = 0F
                    ),
                    strokeWidth = score.run { 1.dp.toPx() }
                )
        }
    }

    companion object {
        /**
         * 空占位
         */
        @JvmStatic
        fun noOp() {

        }
    }


    /**
     * Areas other than 32, 64 and 128, including the 0 from getAreaForBit, yield
     * Offset.Unspecified.
     */
    fun getLineStartOffset(area: Int): Offset {
        return when (area) {
            32 -> {
                lineOneStartOffset
            }

            64 -> {
                lineTwoStartOffset
            }

            128 -> {
                lineThreeStartOffset
            }

            else -> {
                Offset.Unspecified
            }
        }
    }

    fun getLineEndOffset(area: Int): Offset {
        return when (area) {
            32 -> {
                lineOneEndOffset
            }

            64 -> {
                lineTwoEndOffset
            }

            128 -> {
                lineThreeEndOffset
            }

            else -> {
                Offset.Unspecified
            }
        }
    }

    /**
     * The setters ignore unknown areas, so an unmapped target bit changes nothing.
     */
    fun setLineEndOffset(area: Int, offset: Offset) {
        when (area) {
            32 -> {
                lineOneEndOffset = offset
            }

            64 -> {
                lineTwoEndOffset = offset
            }

            128 -> {
                lineThreeEndOffset = offset
            }

            else -> {

            }
        }
    }

    fun setLineStartOffset(area: Int, offset: Offset) {
        when (area) {
            32 -> {
                lineOneStartOffset = offset
            }

            64 -> {
                lineTwoStartOffset = offset
            }

            128 -> {
                lineThreeStartOffset = offset
            }

            else -> {

            }
        }
    }

    /**
     * Reading the state value from composition subscribes the caller to later offset changes;
     * unknown areas give zero.
     */
    fun getTextOffset(area: Int): IntOffset {
        val config = getAreaConfig(area) ?: return IntOffset.Zero
        return config.textOffsetState.value
    }

    private fun getAreaConfig(area: Int): TextAreaConfig? {
        return when (area) {
            32 -> textAreas[0]
            64 -> textAreas[1]
            128 -> textAreas[2]
            else -> null
        }
    }

    /**
     * Pairs each target bit with its text-area bit; anything else maps to 0.
     */
    private fun getAreaForBit(bit: Int): Int {
        return when (bit) {
            4 -> 32
            8 -> 64
            16 -> 128
            else -> 0
        }
    }

    /**
     * The gradient runs from transparent at the line start to white at its end near the circle.
     */
    private fun getOrCreateBrush(width: Float): Brush {
        val cached = brushCache.get(width)
        if (cached != null) {
            return cached
        }
        val created = Brush.horizontalGradient(
            colors = listOf(Color.Transparent, Color.White),
            startX = 0F,
            endX = width
        )
        brushCache.put(width, created)
        return created
    }
}
