/*
 * Draws one triangular puzzle cell and keeps its hit regions matched to its shape. updatePath
 * builds the triangle from the cell size, the layout label and the scaled offsets in yValues, then
 * fills touchRegion and gripRegion from it. fitToBounds and setRotation call it after their super
 * calls, so the path follows each refit and rotation. drawPuzzleContent clips to that path and
 * draws the bitmap through gestureState, mirrored as the config asks, or a placeholder icon when
 * there is no bitmap, plus a selection or touch outline. computeBounds turns the fractional edges
 * in xValues, moved by those offsets, into the cell's pixel rectangle.
 */
package com.ralbenex.puzzle.shape.type

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Region
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.BasePuzzleShape
import java.util.Random
import kotlin.math.roundToInt
import kotlin.math.sqrt
import unnamed.ErrorReporter
import unnamed.ImageData
import unnamed.ImageWrapper
import unnamed.RectPainter

/**
 * Triangle cells. The Kotlin form of PuzzleTriangle.java, whose calls to Compose's compiled names
 * Java cannot make; the Java file stays in the tree, out of the build.
 */
class PuzzleTriangle(
    config: ImageData,
    val viewModel6: PuzzleViewModel,
    val touchRender6: PuzzleTouchRender,
) : BasePuzzleShape(config, viewModel6, touchRender6) {

    companion object {
        const val STABILITY_VERSION = 8
    }

    /**
     * Shared by draw (alpha 255) and onDrawForeground (alpha 127); alpha only changes overlayPaint
     * while the bitmap is drawn.
     */
    private fun drawPuzzleContent(scope: DrawScope, alpha: Int = 255) = with(scope) {
        clipPath(touchPath) {
            drawIntoCanvas { drawCanvas: Canvas ->
                val bitmap = shapeConfig.bitmap
                if (bitmap != null) {
                    overlayPaint.alpha = alpha
                    val native = drawCanvas.nativeCanvas
                    // save with restoreToCount in finally undoes the gesture concat and mirror
                    // scales even if drawing throws, so later drawing on this canvas is not
                    // transformed.
                    val count = native.save()
                    native.concat(gestureState)
                    try {
                        // Scaling by -1 about the bitmap centre mirrors it in place: a 200 px wide
                        // bitmap is flipped about x = 100 and stays over the same area.
                        if (shapeConfig.flag) {
                            native.scale(-1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
                        }
                        if (shapeConfig.enabled) {
                            native.scale(1f, -1f, bitmap.width / 2f, bitmap.height / 2f)
                        }
                        native.drawBitmap(bitmap, 0f, 0f, overlayPaint)
                    } finally {
                        native.restoreToCount(count)
                    }
                    // overlayPaint is shared, so its alpha goes back to full before anything else
                    // uses it.
                    overlayPaint.alpha = 255
                    if (isSelected && !isDragging) {
                        // The stroke width is divided by the touch render's scale value: at a
                        // scale of 2 the 6 dp stroke is set to 3 dp before that scale is applied.
                        strokePaint.strokeWidth = 6.dp.toPx() / touchRender6.scaleState.floatValue
                        drawCanvas.drawPath(touchPath, strokePaint)
                    }
                } else {
                    placeholderBitmap?.let { icon ->
                        drawCanvas.nativeCanvas.drawCircle(
                            size.width / 2, size.height / 2, 14.dp.toPx(), placeholderPaint
                        )
                        drawCanvas.nativeCanvas.drawBitmap(
                            icon,
                            size.width / 2f - iconSize / 2,
                            size.height / 2f - iconSize / 2,
                            overlayPaint
                        )
                    }
                    if (isSelected && !isDragging) {
                        strokePaint.strokeWidth = 6.dp.toPx() / touchRender6.scaleState.floatValue
                        drawCanvas.drawPath(touchPath, strokePaint)
                    }
                }

                // The touch point is rounded to whole pixels for the Region test, so a touch at
                // (10.6, 4.2) is tested at (11, 4).
                touchRender6.touchOffset.value?.let { offset ->
                    if (shapeRegion.contains(offset.x.roundToInt(), offset.y.roundToInt()) && !isDragging) {
                        strokePaint.strokeWidth = 6.dp.toPx() / touchRender6.scaleState.floatValue
                        drawCanvas.drawPath(touchPath, strokePaint)
                    }
                }
            }
        }
    }

    /**
     * The packed value holds the width in its upper 32 bits and the height in its lower 32: 300
     * shl 32 or 400 unpacks to 300 x 400.
     */
    private fun updatePath(packedSize: Long) {
        // Convert the packed integer width and height into a float Size
        val size = Size((packedSize shr 32).toInt().toFloat(), packedSize.toInt().toFloat())
        val width = size.width
        val height = size.height
        // The offset scaled by diagonal over width: width 300, height 400 and scaled offset 30
        // give 500 * 30 / 300 = 50. A zero width divides by zero and gives an infinite or NaN
        // corner.
        val diagonalRatio = sqrt(height * height + width * width) / width
        // A missing yValues entry counts as a zero offset, which gives the triangle with no inset.
        fun offset(index: Int) = scaleValue * (shapeConfig.yValues.getOrNull(index) ?: 0f)
        // With a label matching no branch, the path stays empty after this reset and so do both
        // regions.
        touchPath.reset()

        when (shapeConfig.label) {
            "triangle_4e_1" -> {
                val shift = offset(0)
                touchPath.moveTo(0f, diagonalRatio * shift)
                touchPath.lineTo(width - shift / 2, height)
                touchPath.lineTo(0f, height)
                touchPath.close()
            }

            "triangle_4e_2" -> {
                val shift = offset(1)
                // The third corner rises from the full height as the offset grows.
                touchPath.moveTo(shift, 0f)
                touchPath.lineTo(width, 0f)
                touchPath.lineTo(width, height - diagonalRatio * shift)
                touchPath.close()
            }

            "triangle_4e_3" -> {
                val shift = offset(1)
                // With no moveTo after reset, the first lineTo starts from the origin, the
                // top-left corner.
                touchPath.lineTo(width - shift, 0f)
                touchPath.lineTo(0f, height - diagonalRatio * shift)
                touchPath.close()
            }

            "triangle_4e_4" -> {
                val shift = offset(1)
                touchPath.moveTo(width, diagonalRatio * shift)
                touchPath.lineTo(width, height)
                touchPath.lineTo(shift / 2, height)
                touchPath.close()
            }

            "triangle_left" -> {
                // The offset is divided by the square root of 2: an offset of 30 moves each corner
                // by about 21.2.
                val shift = offset(0) / sqrt(2.0).toFloat()
                touchPath.moveTo(0f, shift)
                touchPath.lineTo(width - shift, height / 2)
                touchPath.lineTo(0f, height - shift)
                touchPath.close()
            }

            "triangle_top" -> {
                val shift = offset(0) / sqrt(2.0).toFloat()
                touchPath.moveTo(shift, 0f)
                touchPath.lineTo(width - shift, 0f)
                touchPath.lineTo(width / 2, height - shift)
                touchPath.close()
            }

            "triangle_right" -> {
                val shift = offset(1) / sqrt(2.0).toFloat()
                touchPath.moveTo(shift, height / 2)
                touchPath.lineTo(width, shift)
                touchPath.lineTo(width, height - shift)
                touchPath.close()
            }

            "triangle_bottom" -> {
                val shift = offset(0) / sqrt(2.0).toFloat()
                touchPath.moveTo(width / 2, shift)
                touchPath.lineTo(width - shift, height)
                touchPath.lineTo(shift, height)
                touchPath.close()
            }
        }

        // touchRegion is emptied first, so if the path cannot be read it stays empty.
        touchRegion.setEmpty()
        val path = touchPath
        if (path is AndroidPath) {
            // setPath keeps only the pixels inside both the path and the clip rectangle of the
            // cell, so a corner pushed past the cell edge is cut off at that edge.
            touchRegion.setPath(path.internalPath, Region(0, 0, width.roundToInt(), height.roundToInt()))
            gripRegion.setEmpty()
            gripRegion.setPath(path.internalPath, Region(0, 0, width.roundToInt(), height.roundToInt()))
        } else {
            ErrorReporter.report("Unable to obtain android.graphics.Path")
        }
    }

    /**
     * Each call makes a new Random; every channel is 0 to 255 and alpha is fixed at 80 of 255.
     */
    private fun randomColor(): Color {
        val random = Random()
        return Color(random.nextInt(256), random.nextInt(256), random.nextInt(256), 80)
    }

    override fun onDrawContent(scope: DrawScope) {
        scope.clipPath(touchPath) {
            drawIntoCanvas { drawCanvas ->
                val bitmap = shapeConfig.bitmap ?: return@drawIntoCanvas
                val original = previewBitmap
                // The preview is resized to the bitmap's size so that gestureState, built for the
                // bitmap, places it the same way.
                val wrapper = if (original != null && !original.isRecycled) {
                    RectPainter.resize(ImageWrapper.fromBitmap(original), bitmap.width, bitmap.height)
                } else {
                    ImageWrapper.fromBitmap(bitmap)
                }
                // The copies of gestureState and overlayPaint leave both unchanged. preScale puts
                // the mirror in bitmap coordinates before the gesture, as the canvas scale calls
                // in drawPuzzleContent do.
                val matrix = Matrix(gestureState)
                if (shapeConfig.flag) {
                    matrix.preScale(-1f, 1f, wrapper.width / 2f, wrapper.height / 2f)
                }
                if (shapeConfig.enabled) {
                    matrix.preScale(1f, -1f, wrapper.width / 2f, wrapper.height / 2f)
                }
                wrapper.draw(drawCanvas.nativeCanvas, matrix, Paint(overlayPaint))
                updatePreviewBitmap(null)
            }
        }
    }

    override fun onDrawForeground(scope: DrawScope) {
        val canvas = scope.drawContext.canvas.nativeCanvas
        val count = canvas.save()
        // transform.matrix is applied before the content, which adds its own gestureState, so the
        // half-transparent copy is moved by both.
        canvas.concat(transform.matrix)
        try {
            drawPuzzleContent(scope, 127)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    override fun draw(scope: DrawScope) {
        // While dragging, draw paints nothing.
        if (isDragging) return
        drawPuzzleContent(scope, 255)
    }

    override fun drawForeground(scope: DrawScope) {
        onDrawForeground(scope)
    }

    override fun fitToBounds(window: Long, viewSize: Long) {
        super.fitToBounds(window, viewSize)
        // The path is rebuilt from the cell size, so hit regions follow the new fit.
        updatePath(viewSize)
    }

    override fun applyRotation(x: Float, y: Float) {
        super.applyRotation(x, y)
        invalidate()
    }

    override fun setRotation(rotation: Float) {
        super.setRotation(rotation)
        // The path and hit regions are rebuilt from the view size before redraw. applyRotation
        // only invalidates.
        updatePath(viewSize)
        invalidate()
    }

    /**
     * xValues holds left, top, right and bottom as fractions of the view, and all four are read. A
     * 1000 x 800 view with xValues 0, 0, 0.5, 1 gives 0, 0, 500, 800. Offsets of 20, 0, -30, 0
     * with scaleValue 1 give 20, 0, 470, 800.
     */
    override fun computeBounds(viewSize: Long): IntRect {
        val width = (viewSize shr 32).toInt()
        val height = viewSize.toInt()
        var left = width * shapeConfig.xValues[0]
        var top = height * shapeConfig.xValues[1]
        var right = width * shapeConfig.xValues[2]
        var bottom = height * shapeConfig.xValues[3]
        val offsetLeft = left + scaleValue * (shapeConfig.yValues.getOrNull(0) ?: 0f)
        val offsetTop = top + scaleValue * (shapeConfig.yValues.getOrNull(1) ?: 0f)
        val offsetRight = right + scaleValue * (shapeConfig.yValues.getOrNull(2) ?: 0f)
        val offsetBottom = bottom + scaleValue * (shapeConfig.yValues.getOrNull(3) ?: 0f)
        // Use the offset edges unless they are inverted, then keep the edges without offsets
        if (!(offsetBottom < offsetTop) && !(offsetRight < offsetLeft)) {
            left = offsetLeft
            top = offsetTop
            right = offsetRight
            bottom = offsetBottom
        }
        // The rectangle is kept at least 1 px wide and high, so a cell whose edges cross still
        // gets a usable box.
        if (bottom < top) bottom = top + 1f
        if (right < left) right = left + 1f
        return IntRect(left.roundToInt(), top.roundToInt(), right.roundToInt(), bottom.roundToInt())
    }
}
