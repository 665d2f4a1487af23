/*
 * Draws one puzzle piece clipped to a trapezoid outline and keeps that outline's hit regions in
 * step with it. fitToBounds and setRotation call updateShape, which rebuilds touchPath,
 * touchRegion and gripRegion from a packed width and height. draw and drawForeground both go
 * through drawContent, which paints inside touchPath. drawContent and onDrawContent read the same
 * shape state (touchPath, gestureState, shapeConfig), and drawContent adjusts the shared
 * overlayPaint and strokePaint as it draws. computeBounds turns the fractions and offsets in
 * shapeConfig into a pixel rectangle.
 */
package com.ralbenex.puzzle.shape.type

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Region
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.BasePuzzleShape
import kotlin.math.roundToInt
import kotlin.random.Random
import unnamed.ImageData
import unnamed.ImageWrapper
import unnamed.RectPainter

internal class PuzzleTrapezoid(imageData: ImageData, viewModel: PuzzleViewModel, touchRender: PuzzleTouchRender): BasePuzzleShape(imageData, viewModel, touchRender) {

    private val viewModel5 = viewModel
    private val touchRender5 = touchRender


    /**
     * Clips to touchPath and paints the bitmap through gestureState at the given alpha; with no
     * bitmap it paints a centred placeholder circle and icon instead. The outline is stroked when
     * the piece is selected, or when the touch point lies in shapeRegion, but never while
     * dragging.
     */
    private fun drawContent(activeScope: DrawScope, alpha: Int = 255) {

        with(activeScope) {

            val path = touchPath
            val byMode = ClipOp.Intersect

            val canvas = drawContext.canvas
            val size = drawContext.size
            // Paired with the restore in the outer finally, so the clip is removed even if drawing
            // throws.
            canvas.save()

            try {

                drawContext.transform.clipPath(path, byMode)

                val canvasScope = drawContext.canvas

                shapeConfig.bitmap?.let { bitmap ->

                    overlayPaint.alpha = alpha
                    val nativeCanvas = canvasScope.nativeCanvas
                    val matrix = gestureState
                    // A separate save level undoes the gesture matrix and flips before the outline
                    // is stroked in the shape's own coordinates.
                    val saveCount = nativeCanvas.save()
                    nativeCanvas.concat(matrix)

                    try {
                        if (shapeConfig.flag) {
                            // Mirrors about the bitmap centre; for a bitmap 200 wide, x 0 lands on
                            // x 200. When both flags are set the two flips amount to a half turn.
                            nativeCanvas.scale(-1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
                        }
                        if (shapeConfig.enabled) {
                            nativeCanvas.scale(1f, -1f, bitmap.width / 2f, bitmap.height / 2f)
                        }

                        nativeCanvas.drawBitmap(bitmap, 0f, 0f, overlayPaint)
                    } finally {
                        nativeCanvas.restoreToCount(saveCount)
                    }
                    // overlayPaint is shared, so its alpha goes back to full after this draw.
                    overlayPaint.alpha = 255

                    if (isSelected && !isDragging) {

                        // Dividing by the render scale keeps the outline 6dp on screen; at scale 2
                        // it is 3dp in local units.
                        strokePaint.strokeWidth = 6.dp.toPx() / touchRender5.scaleState.floatValue
                        canvasScope.drawPath(touchPath, strokePaint)

                    }

                } ?: run {

                    placeholderBitmap?.let {

                        canvasScope.nativeCanvas.drawCircle(
                            activeScope.size.width / 2f,
                            activeScope.size.height / 2f,
                            14.dp.toPx(),
                            placeholderPaint
                        )

                        // Subtracting half of iconSize centres the icon on the same point as the
                        // circle.
                        canvasScope.nativeCanvas.drawBitmap(
                            it,
                            activeScope.size.width / 2f - iconSize / 2,
                            activeScope.size.height / 2f - iconSize / 2,
                            overlayPaint
                        )

                    }

                    if (isSelected && !isDragging) {
                        strokePaint.strokeWidth = 6.dp.toPx() / touchRender5.scaleState.floatValue
                        canvasScope.drawPath(touchPath, strokePaint)
                    }
                }


                touchRender5.touchOffset.value?.let {

                    // Region.contains takes whole pixels, so the touch point is rounded first.
                    if (shapeRegion.contains(it.x.roundToInt(), it.y.roundToInt()) && !isDragging) {

                        strokePaint.strokeWidth = 6.dp.toPx() / touchRender5.scaleState.floatValue
                        canvasScope.drawPath(touchPath, strokePaint)

                    }

                }

            } finally {
                drawContext.canvas.restore()
                drawContext.size = size
            }


        }

    }


    private fun updateShape(
        packedSize: Long
    ) {
        // Width sits in the high 32 bits and height in the low 32; width 300 and height 200 arrive
        // as (300 shl 32) or 200.
        val size = IntSize((packedSize shr 32).toInt(), packedSize.toInt()).toSize()
        val width = size.width
        val height = size.height

        touchPath.reset()

        // Any other label leaves touchPath empty after the reset, and the regions built from it
        // are then empty too.
        when (shapeConfig.label) {

                    "trapezoid_2d_1" -> {

                        touchPath.run {
                            reset()

                            // With no moveTo the outline starts at the origin, giving (0,0),
                            // (w,0), (w/2,h), (0,h); for 200 by 100 the bottom edge spans only x 0
                            // to 100.
                            lineTo(width, 0f)
                            lineTo(width / 2f, height)
                            lineTo(0f, height)
                            close()
                        }

                    }


                    "trapezoid_2d_2" -> {

                        touchPath.run {
                            reset()

                            // Only the right half of the top edge is kept: (w/2,0), (w,0), (w,h),
                            // (0,h).
                            moveTo(width / 2f, 0f)
                            lineTo(width, 0f)
                            lineTo(width, height)
                            lineTo(0f, height)
                            close()
                        }

                    }
        }



        touchRegion.setEmpty()
        // Region.setPath needs a clip region; the rectangle from 0,0 to the rounded size keeps the
        // region inside the piece.
        touchRegion.setPath(
            touchPath.asAndroidPath(),
            Region(0, 0, width.roundToInt(), height.roundToInt())
        )


        gripRegion.setEmpty()
        gripRegion.setPath(
            touchPath.asAndroidPath(),
            Region(0, 0, width.roundToInt(), height.roundToInt())
        )

    }



    /**
     * Each channel is drawn from 0 to 255 inclusive; alpha is on the same 0 to 255 scale.
     */
    fun randomColor(alpha: Int = 255): Color {
        // 生成 RGB 三个通道的随机值
        val red = Random.nextInt(256)
        val green = Random.nextInt(256)
        val blue = Random.nextInt(256)
        // 创建随机颜色对象
        return Color(red, green, blue, alpha)
    }


    /**
     * Applies the scope's transform matrix, then draws the content at alpha 127, about half
     * opacity; restoreToCount removes that matrix afterwards.
     */
    override fun onDrawForeground(scope: DrawScope): Unit = with(scope) {

        with(this) {
            val canvas = drawContext.canvas.nativeCanvas
            val matrix = transform.matrix

            val saveCount = canvas.save()
            canvas.concat(matrix)

            try {

                drawContent(this, 127)

            } finally {
                canvas.restoreToCount(saveCount)
            }
        }

    }

    override fun onDrawContent(scope: DrawScope): Unit = with(scope) {

        val path = touchPath
        val byMode = ClipOp.Intersect

        val canvas = drawContext.canvas
        val size = drawContext.size
        canvas.save()

        try {

            drawContext.transform.clipPath(path, byMode)

            val canvasScope = drawContext.canvas

            shapeConfig.bitmap?.let { bitmap ->

                val bitmapWrapper = previewBitmap?.let { previewBitmap ->
                    if (!previewBitmap.isRecycled) {
                        RectPainter.resize(
                            ImageWrapper.fromBitmap(previewBitmap), bitmap.width, bitmap.height)
                    } else {
                        ImageWrapper.fromBitmap(bitmap)
                    }
                } ?: ImageWrapper.fromBitmap(bitmap)


                // Copying the matrix leaves gestureState itself untouched by the flips.
                val matrix = Matrix(gestureState)

                if (shapeConfig.flag) {
                    // preScale puts the flip before the gesture transform, as the canvas scale
                    // calls do in drawContent.
                    matrix.preScale(-1f, 1f, bitmapWrapper.width / 2f, bitmapWrapper.height / 2f)
                }
                if (shapeConfig.enabled) {
                    matrix.preScale(1f, -1f, bitmapWrapper.width / 2f, bitmapWrapper.height / 2f)
                }

                // A copy, so drawing here cannot change the shared overlayPaint.
                val paint = Paint(overlayPaint)

                bitmapWrapper.draw(canvasScope.nativeCanvas, matrix, paint)
                // Runs only when a bitmap was drawn; with no bitmap this is not called.
                updatePreviewBitmap(null)
            }


        } finally {
            drawContext.canvas.restore()
            drawContext.size = size
        }


    }

    override fun computeBounds(viewSize: Long): IntRect {

        // shapeConfig.xValues must hold at least four entries (left, top, right, bottom as
        // fractions of the view); missing offsets count as 0.
        val factorLT = shapeConfig.xValues[0].toFloat()
        val factorTT = shapeConfig.xValues[1].toFloat()
        val factorRT = shapeConfig.xValues[2].toFloat()
        val factorBT = shapeConfig.xValues[3].toFloat()

        val viewWidth = (viewSize shr 32).toInt().toFloat()
        val viewHeight = viewSize.toInt().toFloat()

        // Worked case: view 1000 by 800, fractions 0.1, 0.2, 0.5, 0.6, yValues 10, -20, 0, 0 and
        // scaleValue 2 give left 120, top 140, right 500 and bottom 480. Those are in order, so
        // the result is IntRect(120, 140, 500, 480).
        val baseLeft = factorLT * viewWidth
        val offsetLeft = scaleValue * (shapeConfig.yValues.getOrNull(0) ?: 0f) + baseLeft
        val baseTop = factorTT * viewHeight
        val offsetTop = scaleValue * (shapeConfig.yValues.getOrNull(1) ?: 0f) + baseTop
        val baseRight = factorRT * viewWidth
        val offsetRight = scaleValue * (shapeConfig.yValues.getOrNull(2) ?: 0f) + baseRight
        val baseBottom = factorBT * viewHeight
        val offsetBottom = scaleValue * (shapeConfig.yValues.getOrNull(3) ?: 0f) + baseBottom

        // Offsets are only applied when they keep the bounds ordered
        val useOffsets = !(offsetBottom < offsetTop) && !(offsetRight < offsetLeft)

        val left = if (useOffsets) offsetLeft else baseLeft
        val top = if (useOffsets) offsetTop else baseTop
        val right = if (useOffsets) offsetRight else baseRight
        val bottom = if (useOffsets) offsetBottom else baseBottom

        // If even the base values are reversed, bottom and right are pushed one unit past top and
        // left, so the rectangle is never inverted.
        val bottomMargin = if (bottom < top) top + 1f else bottom

        val rightMargin = if (right < left) left + 1f else right


        return IntRect(
            left.roundToInt(), top.roundToInt(), rightMargin.roundToInt(), bottomMargin.roundToInt())
    }

    override fun fitToBounds(viewSize: Long, insetSize: Long) {
        // The base class fits first; the outline is then rebuilt at the inset size so it fills the
        // inner area.
        super.fitToBounds(viewSize, insetSize)
        updateShape(insetSize)
    }

    override fun applyRotation(delta: Float, pivot: Float) {
        // A relative rotation only repaints; the outline is not rebuilt.
        super.applyRotation(delta, pivot)
        invalidate()
    }

    override fun setRotation(degrees: Float) {
        super.setRotation(degrees)
        // Setting an absolute rotation rebuilds the outline and regions from viewSize before
        // repainting.
        updateShape(viewSize)
        invalidate()
    }


    override fun drawForeground(scope: DrawScope): Unit = with(scope) {
        onDrawForeground(this)
    }

    override fun draw(scope: DrawScope): Unit = with(scope) {
        // While the piece is dragged, this pass draws nothing.
        if (isDragging){
            return
        }

        drawContent(this)
    }
}
