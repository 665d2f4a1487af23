/*
 * Holds the zoom, pan and width-fraction state of an image preview drawn on a Compose canvas, plus
 * fixed styling values that drawing code reads through getters. updateLayout has to run from the
 * draw scope first: it copies density, font scale and layout direction so the class can serve as a
 * Density for dp-to-pixel conversion, and it records the canvas size. When the bitmap size or the
 * rounded canvas size changes, it recomputes a fit-to-preview scale, derives the allowed range for
 * the width fraction and resets the transform. Gesture methods clamp zoom to minScale..maxScale,
 * and every write of the fraction is clamped to the current range.
 */
package com.ralbenex.photorecover.definition.ui.preview

import androidx.annotation.FloatRange
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.coerceIn
import unnamed.Logger

class DefinitionPreviewState : Density {
    private val velocityTracker = VelocityTracker()

    private val contentPadding = PaddingValues(horizontal = 15.dp)

    private var canvasSize = Size.Zero // 画布大小

    /**
     * These Density values start at 1 and are overwritten on each updateLayout, so any dp or sp
     * conversion made before the first layout uses a density of 1.
     */
    override var density: Float = 1f
    override var fontScale: Float = 1f
    var layoutDirection = LayoutDirection.Ltr

    private var imageSize = IntSize.Zero

    private var defaultScale = 1f

    @FloatRange(from = 0.0, to = 1.0)
    private var scaleRange: ClosedFloatingPointRange<Float> = 0f..1f
    /**
     * Fraction of the canvas width; getScaledWidth multiplies it by the canvas width, and setScale
     * keeps it inside scaleRange. It is Compose state, so readers recompose when it changes.
     */
    private val scale = mutableFloatStateOf(0.5f) // 预览的占比
    private val offset = mutableStateOf(Offset.Zero)

    private val zoom = mutableFloatStateOf(1f)

    private val chipTextStyle = TextStyle.Default.copy(Color.White, 10.sp, fontWeight = FontWeight.Medium)
    private val chipPadding = PaddingValues(12.dp, 6.dp)
    private val overlayPadding = PaddingValues(15.dp)

    private val shadowColor = Color(0x4D000000)
    private val strokeWidth = 1.dp

    private val highlightColor = Color(0xCCFFFFFF)

    private val handleSize = DpSize(36.dp, 36.dp)

    // 白色圆角描边画笔，带阴影
    @get:JvmName("strokePaintValue")
    private val strokePaint by lazy {
        // The lazy block runs once, so its pixel widths and shadow radius use whatever density was
        // current on first access and do not follow later density changes.
        Paint().apply {
            color = Color.White
            this.strokeWidth = 2.dp.toPx()
            style = PaintingStyle.Stroke
            strokeJoin = StrokeJoin.Round
            asFrameworkPaint().setShadowLayer(6.dp.toPx(), 0f, 0f, Color(0x40000000).toArgb())
        }
    }

    val maxScale = 20f
    val minScale = 0.2F

    companion object {
        private const val TAG: String = "DefinitionPreviewState"
    }

    fun getHandleSize(): DpSize {
        return handleSize
    }

    fun getVelocityTracker(): VelocityTracker {
        return velocityTracker
    }

    /**
     * The canvas size is stored before any early return, so later calls compare against the latest
     * size even when nothing else is recalculated.
     */
    fun updateLayout(scope: DrawScope, imageBitmap: ImageBitmap? = null) {
        val oldSize = this@DefinitionPreviewState.canvasSize
        val newSize = scope.size

        density = scope.density
        fontScale = scope.fontScale
        layoutDirection = scope.layoutDirection
        // A zero old size marks the first layout, which never counts as a size change. Sizes are
        // compared after rounding, so sub-pixel jitter does not trigger a recalculation.
        val isFirstTime = oldSize == Size.Zero
        val sizeChanged = !isFirstTime &&
                (oldSize.width.roundToInt() != newSize.width.roundToInt() ||
                        oldSize.height.roundToInt() != newSize.height.roundToInt())
        if (sizeChanged) {
            Logger.info(
                TAG, "Canvas size changed: $oldSize -> $newSize, resetting transform"
            )
        }

        canvasSize = newSize

        if (imageBitmap == null) {
            // Clearing the image size means the next call with a bitmap sees a size change and
            // recomputes the default scale.
            imageSize = IntSize.Zero
        } else {
            val imageSizeChanged = this@DefinitionPreviewState.imageSize.width != imageBitmap.width
                    || this@DefinitionPreviewState.imageSize.height != imageBitmap.height

            val needRecalculateDefaultScale = imageSizeChanged || sizeChanged

            // Returns early when neither the bitmap dimensions nor the rounded canvas size
            // changed, so the current zoom, offset and fraction survive ordinary redraws.
            if (!(needRecalculateDefaultScale)) {
                return
            }

            Logger.info(
                TAG,
                "Recalculating: imageSizeChanged=$imageSizeChanged, sizeChanged=$sizeChanged, " +
                        "imageSize=${imageBitmap.width}x${imageBitmap.height}, " +
                        "canvasSize=$newSize"
            )
            this@DefinitionPreviewState.imageSize = IntSize(imageBitmap.width, imageBitmap.height)
            val previewWidth = getPreviewWidth()
            val previewHeight = getPreviewHeight()

            // Picks the limiting side so the image fits inside the padded preview. For a 1000x800
            // canvas at density 1, the preview is 970x800; a 2000x1000 image gives 1000*970 <
            // 2000*800, so it is fitted by width: 970/2000 = 0.485.
            val defaultScale = if (imageBitmap.height * previewWidth > imageBitmap.width * previewHeight) {
                previewHeight / imageBitmap.height
            } else {
                previewWidth / imageBitmap.width
            }

            this@DefinitionPreviewState.defaultScale = defaultScale
            Logger.info(
                TAG,
                "New defaultScale=$defaultScale, previewWidth=$previewWidth, previewHeight=$previewHeight"
            )

            val imageScaledWidth = imageBitmap.width * this@DefinitionPreviewState.defaultScale
            val canvasWidth = canvasSize.width

            // The range is centred on the canvas and leaves out the uncovered margin. In the
            // example, the scaled width is 970 of 1000, so maxScaleRatio is 0.03 and the range
            // becomes 0.015..0.985.
            if (canvasWidth > 0 && imageScaledWidth.roundToInt() != canvasWidth.roundToInt()) {
                val maxScaleRatio = 1f - (imageScaledWidth / canvasWidth)
                setScaleRange(maxScaleRatio / 2f..(1f - maxScaleRatio / 2f))
            } else {
                setScaleRange(0f..1f)
            }
            // Runs after the new range is set, so the 0.5 reset value is clamped against it.
            resetTransform()
        }
    }

    /**
     * 按比例缩放
     */
    fun zoomBy(pan: Offset, zoomFactor: Float) {
        zoomAround(Offset.Unspecified, pan, zoomFactor)
    }

    /**
     * 指定焦点进行缩放
     */
    fun zoomAround(focus: Offset, pan: Offset, zoomFactor: Float) {
        // 无变化快速返回
        if (zoomFactor == 1f && getZoom() == 1f) return

        val newZoom = (getZoom() * zoomFactor).coerceIn(minScale, maxScale)
        // The factor actually applied after clamping; at zoom 18 a request of 2 gives 36, which is
        // clamped to 20, so the factor is about 1.11.
        val actualFactor = newZoom / getZoom()
        var newOffset = pan

        if (actualFactor != 1f && focus.isSpecified) {
            val centerX = getCenterOffset().x + (canvasSize.width / 2f)
            val centerY = getCenterOffset().y + (canvasSize.height / 2f)
            val canvasCenter = Offset(centerX, centerY)
            // Shifts the offset so the point under the focus stays put. With a 1000-wide canvas,
            // zero offset, focus x 300 and factor 2, x gains (500 - 300) * 1 = 200.
            newOffset += (canvasCenter - focus) * (actualFactor - 1f)
        }

        // The pan and focus correction are added to the current offset, and the zoom is clamped
        // again on the way in.
        setGestureTransform(getCenterOffset() + newOffset, newZoom)
    }

    private fun setZoom(value: Float) {
        zoom.floatValue = value
    }

    fun resetTransform() {
        Logger.info(TAG, "resetTransform: scale 1f -> 1f, centerOffset -> Zero")
        setZoom(1f)
        setCenterOffset(Offset.Zero)
        setScale(0.5f)
    }

    fun setCenterOffset(value: Offset) {
        offset.value = value
    }

    fun setScale(value: Float) {
        scale.floatValue = value.coerceIn(scaleRange)
    }

    fun setScaledWidth(value: Float) {
        val canvasWidth = canvasSize.width
        // A canvas without width gives 0, which setScale then raises to the lower bound of the
        // range.
        val newScale = if (canvasWidth <= 0) {
            0f
        } else {
            value / canvasWidth
        }

        setScale(newScale)
    }

    fun setZoomLimited(value: Float) {
        setZoom(value.coerceIn(minScale, maxScale))
    }

    fun setGestureTransform(newOffset: Offset, newZoom: Float) {
        setCenterOffset(newOffset)
        setZoomLimited(newZoom)
    }

    fun setCenter(newCenter: Offset) {
        setCenterOffset(newCenter)
    }


    fun getStrokeWidth(): Dp {
        return strokeWidth
    }

    fun getOverlayPadding(): PaddingValues {
        return overlayPadding
    }

    fun getChipTextStyle(): TextStyle {
        return chipTextStyle
    }

    fun getShadowColor(): Color {
        return shadowColor
    }

    fun getZoom(): Float {
        return zoom.floatValue
    }

    fun getChipPadding(): PaddingValues {
        return chipPadding
    }

    fun getStrokePaint(): Paint {
        return strokePaint
    }

    fun getPreviewWidth(): Float {
        return canvasSize.width - contentPadding.calculateLeftPadding(layoutDirection).toPx() - contentPadding.calculateRightPadding(
            layoutDirection
        ).toPx()
    }

    /**
     * Limits the width fraction to the part of the canvas that the content covers horizontally. On
     * a 1000-wide canvas, content at x -200 with width 800 spans -200..600, so the visible part is
     * 0..600 and the range is 0..0.6.
     */
    fun updateScaleRange(relativeOffset: IntOffset, contentSize: IntSize) {
        val canvasWidth = canvasSize.width
        if (canvasWidth <= 0 || contentSize.width <= 0) {
            setScaleRange(0f..1f)
            return
        }
        val canvasStart = 0f
        val canvasEnd = canvasStart + canvasWidth

        // 内容坐标（相对于画布）
        val contentStart = relativeOffset.x.toFloat()
        val contentEnd = contentStart + contentSize.width

        // 可视范围：取交集
        val visibleStart = max(canvasStart, contentStart)
        val visibleEnd = min(canvasEnd, contentEnd)

        // When content and canvas do not overlap, the full range 0..1 is used.
        val newScaleRange = if (visibleEnd <= visibleStart) {
            0f..1f
        } else {
            val left = (visibleStart - canvasStart) / canvasWidth
            val right = (visibleEnd - canvasStart) / canvasWidth
            left.coerceIn(0f, 1f)..right.coerceIn(0f, 1f)
        }
        setScaleRange(newScaleRange)

        // 确保当前 scale 在新范围内
        setScale(getScale())
    }

    fun getContentPadding(): PaddingValues {
        return contentPadding
    }

    @FloatRange(from = 0.0, to = 1.0)
    fun getScale(): Float {
        return scale.floatValue
    }

    fun getCenterOffset(): Offset {
        return offset.value
    }

    fun getScaledWidth(): Float {
        // A canvas without width reports 0 instead of a product with a zero width.
        if (canvasSize.width <= 0) return 0f
        return getScale() * canvasSize.width
    }

    fun getHighlightColor(): Color {
        return highlightColor
    }

    private fun setScaleRange(value: ClosedFloatingPointRange<Float>) {
        scaleRange = value
    }

    fun getImageSize() = imageSize

    fun getDefaultScale() = defaultScale

    fun getPreviewHeight(): Float {
        // The padding is horizontal only, so top and bottom are zero and this equals the canvas
        // height.
        return canvasSize.height - contentPadding.calculateTopPadding().toPx() - contentPadding.calculateBottomPadding().toPx()
    }

    fun getSize(): Size {
        return canvasSize
    }

}
