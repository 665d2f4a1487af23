/*
 * Draws a circular puzzle piece whose outline is chosen by shapeConfig.label: a circle, a half
 * circle, or a circle with one or two circular bites cut out. updatePath decodes a packed width
 * and height, builds touchPath, and turns it into touchRegion and gripRegion; fitToBounds and
 * setRotation call it so the outline follows size and rotation changes. draw and onDrawForeground
 * both paint through drawShape. drawShape clips to touchPath and draws either the bitmap through
 * gestureState, with optional mirroring and a selection stroke, or a placeholder icon.
 * onDrawContent paints the same clip with a resized preview when one is set, and computeBounds
 * turns fractional xValues plus scaled yValues shifts into a pixel rectangle.
 */
package com.ralbenex.puzzle.shape.type

import android.graphics.Matrix
import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.core.graphics.withMatrix
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.BasePuzzleShape
import unnamed.ErrorReporter
import unnamed.ImageWrapper
import unnamed.RectPainter
import unnamed.ImageData
import java.util.Random
import kotlin.math.roundToInt

/**
 *@describe 圆形拼图
 */
class PuzzleCircle(
    shapeState: ImageData,
    model: PuzzleViewModel,
    render: PuzzleTouchRender,
) : BasePuzzleShape(shapeState, model, render) {



    /**
     * Scratch oval subtracted from touchPath in updatePath; it is reset on every rebuild so
     * cutouts from an earlier label or size never accumulate.
     */
    private val firstOvalPath = Path()

    /**
     * Second scratch oval, filled only by the circle_4c_* cases, which cut two circles out of the
     * piece.
     */
    private val secondOvalPath = Path()


    /**
     * Paints the piece's image inside touchPath, preferring previewBitmap over shapeConfig.bitmap;
     * nothing is drawn when shapeConfig.bitmap is null, even if a preview exists.
     */
    override fun onDrawContent(scope: DrawScope) {
        with(scope) {
            clipPath(touchPath) {
                drawContext.canvas.nativeCanvas.apply {
                    val bitmap = shapeConfig.bitmap
                    if (bitmap != null) {
                        val preview = previewBitmap
                        // A recycled preview cannot be drawn, so it falls back to the real bitmap.
                        val image = if (preview != null && preview.isRecycled.not()) {
                            // The preview is resized to the bitmap's width and height so the same
                            // gestureState, which maps bitmap coordinates, places it exactly where
                            // the bitmap would be.
                            RectPainter.resize(
                                ImageWrapper.fromBitmap(preview),
                                bitmap.width,
                                bitmap.height,
                            )
                        } else {
                            ImageWrapper.fromBitmap(bitmap)
                        }

                        // Works on a copy so the mirror steps below never change the shared
                        // gestureState.
                        val m = Matrix(gestureState)
                        if (shapeConfig.flag) {
                            // preScale applies the flip in image space before gestureState,
                            // mirroring around the image centre: for a 200-pixel-wide image x=0
                            // maps to 200 and x=200 to 0, so the image stays in place.
                            m.preScale(
                                -1f,
                                1f,
                                image.width / 2f,
                                image.height / 2f,
                            )
                        }

                        // Same idea vertically; with both flags set the image is turned 180
                        // degrees about its centre.
                        if (shapeConfig.enabled) {
                            m.preScale(
                                1f,
                                -1f,
                                image.width / 2f,
                                image.height / 2f,
                            )
                        }

                        // 克隆 paint, 避免修改影响绘制
                        val paint = Paint(overlayPaint)
                        image.draw(this, m, paint)

                        // Reached only after something was drawn; when shapeConfig.bitmap is null
                        // the preview is left as it was.
                        updatePreviewBitmap(null)
                    }
                }
            }
        }
    }

    override fun onDrawForeground(scope: DrawScope) {
        val canvas = scope.drawContext.canvas.nativeCanvas
        // The saved count lets the finally block undo both the concat and anything drawShape
        // leaves on the canvas stack.
        val restoreCount = canvas.save()

        // transform.matrix goes on top of the scope's current matrix; drawShape then adds
        // gestureState inside it.
        canvas.concat(transform.matrix)
        try {
            // 绘制活动图片
            drawShape(scope, 0x7f)
        } finally {
            // In finally so the canvas is restored even if drawShape throws, keeping later drawing
            // untransformed.
            canvas.restoreToCount(restoreCount)
        }
    }


    /**
     * Rebuilds the outline from the viewSize argument after the base class refits, so touchPath
     * and both regions match the new packed size.
     */
    override fun fitToBounds(window: Long, viewSize: Long) {
        super.fitToBounds(window, viewSize)
        updatePath(viewSize)
    }

    /**
     * Unlike setRotation this only requests a redraw; touchPath and the regions are not rebuilt
     * here.
     */
    override fun applyRotation(x: Float, y: Float) {
        super.applyRotation(x, y)
        invalidate()
    }

    override fun setRotation(rotation: Float) {
        super.setRotation(rotation)
        // Rebuilt from the stored viewSize property, so the outline and hit regions follow the new
        // rotation.
        updatePath(viewSize)
        invalidate()
    }

    override fun drawForeground(scope: DrawScope) {
        onDrawForeground(scope)
    }

    override fun draw(scope: DrawScope) {
        // While dragging nothing is painted here; drawForeground still paints the piece through
        // onDrawForeground at reduced alpha.
        if (isDragging) return
        drawShape(scope)
    }

    /**
     * Draws the piece clipped to touchPath at the given alpha (0 to 255); onDrawForeground passes
     * 0x7f for a roughly half-transparent copy, draw uses the default full opacity.
     */
    fun drawShape(scope: DrawScope, alpha: Int = 255) {
        with(scope) {
            clipPath(touchPath) {
                drawContext.canvas.nativeCanvas.apply {
                    val bitmap = shapeConfig.bitmap
                    if (bitmap != null) {
                        // overlayPaint is shared state, so the alpha is set just for this bitmap
                        // draw and put back to 255 afterwards.
                        overlayPaint.alpha = alpha
                        // withMatrix saves the canvas, concatenates gestureState and restores it
                        // afterwards, so the flips below stay inside this block.
                        drawContext.canvas.nativeCanvas.withMatrix(gestureState) {
                            // Canvas scale here concatenates after gestureState, so like preScale
                            // in onDrawContent it mirrors in bitmap coordinates around the bitmap
                            // centre.
                            if (shapeConfig.flag) {
                                scale(
                                    -1f,
                                    1f,
                                    bitmap.width / 2f,
                                    bitmap.height / 2f,
                                )
                            }

                            if (shapeConfig.enabled) {
                                scale(
                                    1f,
                                    -1f,
                                    bitmap.width / 2f,
                                    bitmap.height / 2f,
                                )
                            }

                            drawBitmap(
                                bitmap,
                                0f,
                                0f,
                                overlayPaint
                            )
                        }
                        // Restores full opacity so later users of overlayPaint, including the
                        // placeholder branch, do not inherit the reduced alpha.
                        overlayPaint.alpha = 255

                        if (isSelected && !isDragging) {
                            // Dividing by the touch render scale keeps the outline about 6dp on
                            // screen at any zoom: at scale 2 the path is stroked 3dp wide in
                            // canvas units. The clip is still active, so only the half of the
                            // stroke inside touchPath shows.
                            strokePaint.strokeWidth = 6.dp.toPx() / touchRender.scaleState.floatValue
                            drawContext.canvas.drawPath(touchPath, strokePaint)
                        }
                    } else {
                        // No bitmap yet: a 14dp disc with the placeholder icon centred on the
                        // scope is shown instead, drawn without gestureState.
                        val placeholder = placeholderBitmap
                        if (placeholder != null) {
                            drawContext.canvas.nativeCanvas.apply {
                                drawCircle(
                                    scope.size.width / 2F,
                                    scope.size.height / 2F,
                                    14.dp.toPx(),
                                    placeholderPaint
                                )

                                // Subtracting half of iconSize from the scope centre puts the
                                // icon's middle on the disc's centre.
                                drawBitmap(
                                    placeholder,
                                    scope.size.width / 2F - iconSize / 2,
                                    scope.size.height / 2F - iconSize / 2,
                                    overlayPaint
                                )
                            }
                        }

                        if (isSelected && !isDragging) {
                            strokePaint.strokeWidth = 6.dp.toPx() / touchRender.scaleState.floatValue
                            drawContext.canvas.drawPath(touchPath, strokePaint)
                        }
                    }

                    // A pointer over the piece gets the same outline; the offset is rounded
                    // because Region.contains takes integer coordinates.
                    val touchOffset = touchRender.touchOffset.value
                    if (touchOffset != null) {
                        if (shapeRegion.contains(touchOffset.x.roundToInt(), touchOffset.y.roundToInt())) {
                            if (!isDragging) {
                                strokePaint.strokeWidth = 6.dp.toPx() / touchRender.scaleState.floatValue
                                drawContext.canvas.drawPath(touchPath, strokePaint)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds touchPath from the packed size and the current shapeConfig.label, then derives
     * touchRegion and gripRegion from it. An unknown type leaves touchPath empty, so both regions
     * come out empty.
     */
    fun updatePath(packedSize: Long) {

        // 传入值为按整数打包的宽高
        val size = Size(
            (packedSize shr 32).toInt().toFloat(),
            (packedSize and 0xffffffffL).toInt().toFloat()
        )

        // With a packed value of (300 shl 32) or 200 the size above is 300 by 200. The three paths
        // are cleared first because addArc, addOval and op all add to what a path already holds.
        touchPath.reset()
        firstOvalPath.reset()
        secondOvalPath.reset()

        // Each circle_* case adds the full circle inscribed in (0, 0, width, height), then
        // subtracts one or two offset circles. Where used, shiftValue is yValues[0] times
        // scaleValue, or 0 when yValues is empty.
        when (shapeConfig.label) {
            "circle_2c" -> {
                //支点偏移
                val supportScale = size.width / 73f

                val shiftValue = (shapeConfig.yValues.getOrNull(0) ?: 0f) * scaleValue
                // The cut centre lies on the diagonal at 69.5 units of width/73: for width 146 one
                // unit is 2, so with no shift the centre is (139, 139).
                val supportOffset = Offset(
                    x = supportScale * 36.5f + supportScale * 33f + shiftValue,
                    y = supportScale * 36.5f + supportScale * 33f + shiftValue
                )

                //第一个圆
                val firstPosition = Offset(
                    x = supportOffset.x,
                    y = supportOffset.y
                )
                // In that example the radius is 75. It grows by twice the shift, while the centre
                // moves by the shift once along the diagonal.
                val firstRadius = supportScale * 37.5f + shiftValue * 2
                val firstRect = Rect(
                    left = firstPosition.x - firstRadius,
                    top = firstPosition.y - firstRadius,
                    right = firstPosition.x + firstRadius,
                    bottom = firstPosition.y + firstRadius
                )


                touchPath.addArc(Rect(0f, 0f, size.width, size.height), 0f, 360f)
                firstOvalPath.addOval(firstRect)
                // touchPath is both the result and the first operand, so the piece keeps only the
                // part outside the cut circle.
                touchPath.op(touchPath, firstOvalPath, PathOperation.Difference)
            }

            //两个圆
            "circle_3c_1" -> {
                //支点偏移
                val supportScale = size.width / 53f
                val shiftValue = (shapeConfig.yValues.getOrNull(0) ?: 0f) * scaleValue

                // One unit is width/53, so the 53 units place the centre at the bottom-right
                // corner plus the shift: for width 106 the centre is (106, 106).
                val supportOffset = Offset(
                    x = shiftValue + (supportScale * 20 + supportScale * 33),
                    y = shiftValue + (supportScale * 20 + supportScale * 33)
                )

                //第一个圆
                val firstPosition = Offset(
                    x = supportOffset.x,
                    y = supportOffset.y
                )
                // For width 106 the radius is 68 with no shift, cutting a quarter circle from the
                // bottom-right.
                val firstRadius = supportScale * 34 + shiftValue * 2
                val firstRect = Rect(
                    left = firstPosition.x - firstRadius,
                    top = firstPosition.y - firstRadius,
                    right = firstPosition.x + firstRadius,
                    bottom = firstPosition.y + firstRadius
                )

                touchPath.addArc(Rect(0f, 0f, size.width, size.height), 0f, 360f)
                firstOvalPath.addOval(firstRect)
                touchPath.op(touchPath, firstOvalPath, PathOperation.Difference)
            }

            "circle_3c_2" -> {
                //支点偏移
                val supportScale =
                    size.width / 53f
                val shiftValue = (shapeConfig.yValues.getOrNull(0) ?: 0f) * scaleValue

                // Mirror of circle_3c_1: the centre moves up-left from the top-left corner as the
                // shift grows, with the same radius rule.
                val supportOffset = Offset(
                    x = 0f - shiftValue,
                    y = 0f - shiftValue
                )

                //第一个圆
                val firstPosition = Offset(
                    x = supportOffset.x,
                    y = supportOffset.y
                )

                val firstRadius = supportScale * 34 + shiftValue * 2
                val firstRect = Rect(
                    left = firstPosition.x - firstRadius,
                    top = firstPosition.y - firstRadius,
                    right = firstPosition.x + firstRadius,
                    bottom = firstPosition.y + firstRadius
                )

                touchPath.addArc(Rect(0f, 0f, size.width, size.height), 0f, 360f)
                firstOvalPath.addOval(firstRect)
                touchPath.op(touchPath, firstOvalPath, PathOperation.Difference)
            }

            "circle_4c_1" -> {
                // One unit is width/61. For width 122 the centres are (61, 149) below the piece
                // and (149, 61) to its right, each 74.5 units out.
                val supportScale = size.width / 61f

                val firstScale = supportScale * 44f
                val firstSecond = supportScale * 30.5f

                //支点偏移 0
                val firstPosition = Offset(
                    x = size.width / 2f,
                    y = firstScale + firstSecond,
                )

                val secondPosition = Offset(
                    x = firstScale + firstSecond,
                    y = size.width / 2f,
                )

                // The radius is 31.5 units, 63 for width 122, so each cut circle bites into the
                // bottom and right edges. This case reads no shift values.
                val radius = supportScale + size.width / 2f


                val firstRect = Rect(
                    left = firstPosition.x - radius,
                    top = firstPosition.y - radius,
                    right = firstPosition.x + radius,
                    bottom = firstPosition.y + radius
                )

                val secondRect = Rect(
                    left = secondPosition.x - radius,
                    top = secondPosition.y - radius,
                    right = secondPosition.x + radius,
                    bottom = secondPosition.y + radius
                )


                touchPath.addArc(Rect(0f, 0f, size.width, size.height), 0f, 360f)

                firstOvalPath.addOval(firstRect)
                secondOvalPath.addOval(secondRect)

                touchPath.op(touchPath, firstOvalPath, PathOperation.Difference)
                // Both cuts are applied in turn; the result lacks everything inside either circle.
                touchPath.op(touchPath, secondOvalPath, PathOperation.Difference)
            }

            "circle_4c_2" -> {
                //支点位置
                val supportScale = size.width / 61f

                // Same radius as circle_4c_1, but the centres are placed 13.5 units beyond the top
                // and left edges: for width 122 they are (61, -27) and (-27, 61).
                val supportHeight = supportScale * 44f

                val firstPosition = Offset(
                    x = size.width / 2f,
                    y = 0f - (supportHeight - size.width / 2f),
                )

                val secondPosition = Offset(
                    x = 0f - (supportHeight - size.width / 2f),
                    y = size.width / 2f,
                )

                //裁剪外圆， 圆半径
                val firstRadius = supportScale + size.width / 2f


                val firstRect = Rect(
                    left = firstPosition.x - firstRadius,
                    top = firstPosition.y - firstRadius,
                    right = firstPosition.x + firstRadius,
                    bottom = firstPosition.y + firstRadius
                )

                val secondRect = Rect(
                    left = secondPosition.x - firstRadius,
                    top = secondPosition.y - firstRadius,
                    right = secondPosition.x + firstRadius,
                    bottom = secondPosition.y + firstRadius
                )


                touchPath.addArc(Rect(0f, 0f, size.width, size.height), 0f, 360f)
                firstOvalPath.addOval(firstRect)
                secondOvalPath.addOval(secondRect)

                touchPath.op(touchPath, firstOvalPath, PathOperation.Difference)
                touchPath.op(touchPath, secondOvalPath, PathOperation.Difference)
            }

            "circle_5d_1" -> {
                // One unit is width/60. The centre starts at the bottom-right corner: for width
                // 120 it is (120, 120) with radius 76 when the shift is 0.
                val supportScale = size.width / 60f

                //支点偏移
                val shiftValue = (shapeConfig.yValues.getOrNull(0) ?: 0f) * scaleValue

                val supportOffset = Offset(
                    x = size.width + shiftValue,
                    y = size.width + shiftValue,
                )

                //第一个圆
                val firstPosition = Offset(
                    x = supportOffset.x,
                    y = supportOffset.y
                )
                val firstRadius = supportScale * 38f + shiftValue * 2
                val firstRect = Rect(
                    left = firstPosition.x - firstRadius,
                    top = firstPosition.y - firstRadius,
                    right = firstPosition.x + firstRadius,
                    bottom = firstPosition.y + firstRadius
                )

                touchPath.addArc(Rect(0f, 0f, size.width, size.height), 0f, 360f)
                firstOvalPath.addOval(firstRect)
                touchPath.op(touchPath, firstOvalPath, PathOperation.Difference)
            }

            "circle_5d_2" -> {
                val supportScale = size.width / 60f

                //支点偏移
                val shiftValue = (shapeConfig.yValues.getOrNull(0) ?: 0f) * scaleValue

                // Same as circle_5d_1 with the centre starting at the bottom-left corner, (0,
                // width).
                val supportOffset = Offset(
                    x = 0f - shiftValue,
                    y = size.width + shiftValue,
                )

                //第一个圆
                val firstPosition = Offset(
                    x = supportOffset.x,
                    y = supportOffset.y
                )
                val firstRadius = supportScale * 38f + shiftValue * 2
                val firstRect = Rect(
                    left = firstPosition.x - firstRadius,
                    top = firstPosition.y - firstRadius,
                    right = firstPosition.x + firstRadius,
                    bottom = firstPosition.y + firstRadius
                )

                touchPath.addArc(Rect(0f, 0f, size.width, size.height), 0f, 360f)
                firstOvalPath.addOval(firstRect)
                touchPath.op(touchPath, firstOvalPath, PathOperation.Difference)
            }

            "circle_5d_3" -> {
                val supportScale = size.width / 60f

                //支点偏移
                val shiftValue = (shapeConfig.yValues.getOrNull(0) ?: 0f) * scaleValue

                // Centre starts at the top-right corner, (width, 0), moving right and up as the
                // shift grows.
                val supportOffset = Offset(
                    x = size.width + shiftValue,
                    y = 0f - shiftValue
                )

                //第一个圆
                val firstPosition = Offset(
                    x = supportOffset.x,
                    y = supportOffset.y
                )
                val firstRadius = supportScale * 38f + shiftValue * 2
                val firstRect = Rect(
                    left = firstPosition.x - firstRadius,
                    top = firstPosition.y - firstRadius,
                    right = firstPosition.x + firstRadius,
                    bottom = firstPosition.y + firstRadius
                )

                touchPath.addArc(Rect(0f, 0f, size.width, size.height), 0f, 360f)
                firstOvalPath.addOval(firstRect)
                touchPath.op(touchPath, firstOvalPath, PathOperation.Difference)
            }

            "circle_5d_4" -> {
                val supportScale = size.width / 60f

                //支点偏移
                val shiftValue = (shapeConfig.yValues.getOrNull(0) ?: 0f) * scaleValue

                // Centre starts at the top-left corner, moving up-left as the shift grows.
                val supportOffset = Offset(
                    x = 0f - shiftValue,
                    y = 0f - shiftValue
                )

                //第一个圆
                val firstPosition = Offset(
                    x = supportOffset.x,
                    y = supportOffset.y
                )
                val firstRadius = supportScale * 38f + shiftValue * 2
                val firstRect = Rect(
                    left = firstPosition.x - firstRadius,
                    top = firstPosition.y - firstRadius,
                    right = firstPosition.x + firstRadius,
                    bottom = firstPosition.y + firstRadius
                )

                touchPath.addArc(Rect(0f, 0f, size.width, size.height), 0f, 360f)
                firstOvalPath.addOval(firstRect)
                touchPath.op(touchPath, firstOvalPath, PathOperation.Difference)
            }


            "circle_half" -> {
                //半圆
                val firstRect = Rect(
                    left = 0f,
                    top = -size.height,
                    right = size.width,
                    bottom = size.height
                )

                // The oval is centred on the top edge and twice as tall as the piece. Sweeping 0
                // to 180 degrees traces its lower half from (width, 0) to (0, 0). When filled or
                // turned into a region the open arc is closed by the top edge.
                touchPath.arcTo(firstRect, 0f, 180f, true)
            }

            "circle" -> {
                // 垂直居中偏移
                val offset = (size.height - size.width) / 2f


                // The circle has diameter width and is centred vertically: width 100, height 140
                // gives offset 20 and the rect (0, 20, 100, 120).
                touchPath.addArc(
                    Rect(
                        0f,
                        offset,
                        size.width,
                        size.height - offset,
                    ),
                    0f,
                    360f
                )
            }
        }

        // setPath with the (0, 0, width, height) clip keeps only what lies inside the piece's own
        // rectangle, so cut circles reaching past the edges add nothing.
        touchRegion.setEmpty()
        val path = touchPath
        if (path is AndroidPath) {
            val androidPath = path.internalPath
            touchRegion.setPath(
                androidPath,
                android.graphics.Region(0, 0, size.width.roundToInt(), size.height.roundToInt())
            )
        } else {
            ErrorReporter.report("Unable to obtain android.graphics.Path")
            // This early return skips the grip step, so gripRegion keeps its previous contents.
            return
        }

        // Built from the same path and clip, so gripRegion ends up equal to touchRegion.
        gripRegion.setEmpty()
        val gripPath = touchPath
        if (gripPath is AndroidPath) {
            val androidPath = gripPath.internalPath
            gripRegion.setPath(
                androidPath,
                android.graphics.Region(0, 0, size.width.roundToInt(), size.height.roundToInt())
            )
        } else {
            ErrorReporter.report("Unable to obtain android.graphics.Path")
        }
    }


    /**
     * Returns a random colour with each channel 0 to 255 and alpha 80 of 255, about 31 percent
     * opacity. A new Random is created on every call.
     */
    fun randomColor(): Color {
        val random = Random()
        return Color(random.nextInt(256), random.nextInt(256), random.nextInt(256), 80)
    }


    /**
     * Returns pixel bounds for a packed size, with width in the high 32 bits and height in the low
     * 32.
     */
    override fun computeBounds(size: Long): IntRect {

        // xValues must hold at least four entries, read as fractions of width and height for left,
        // top, right and bottom.
        val first = shapeConfig.xValues[0].toFloat()
        val second = shapeConfig.xValues[1].toFloat()
        val third = shapeConfig.xValues[2].toFloat()
        val four = shapeConfig.xValues[3].toFloat()

        val width = (size shr 32).toInt().toFloat()
        val height = (size and 0xffffffffL).toInt().toFloat()


        var left = first * width
        var top = second * height
        var right = third * width
        var bottom = four * height

        // Missing yValues entries count as 0. Example: size 400 by 300 with xValues 0.1, 0.2, 0.6,
        // 0.8 gives 40, 60, 240, 240; yValues 5, 5, -10, -10 at scaleValue 2 shifts these to 50,
        // 70, 220, 220.
        val shiftedLeft = left + (shapeConfig.yValues.getOrNull(0)
            ?: 0f) * scaleValue
        val shiftedTop = top + (shapeConfig.yValues.getOrNull(1)
            ?: 0f) * scaleValue
        val shiftedRight = right + (shapeConfig.yValues.getOrNull(2)
            ?: 0f) * scaleValue
        val shiftedBottom = bottom + (shapeConfig.yValues.getOrNull(3)
            ?: 0f) * scaleValue


        // 偏移后边界仍有序时才采用偏移后的值
        if (!(shiftedBottom < shiftedTop) && !(shiftedRight < shiftedLeft)) {
            // The shifts are taken all or nothing: had yValues[2] been -120, shiftedRight would be
            // 0, below 50, so all four unshifted values would be kept.
            left = shiftedLeft
            top = shiftedTop
            right = shiftedRight
            bottom = shiftedBottom
        }

        // Inverted fractions survive the check above, so each pair is forced at least one pixel
        // apart; equal edges are allowed through.
        if (bottom < top) {
            bottom = top + 1f
        }

        if (right < left) {
            right = left + 1f
        }

        // Each edge is rounded on its own, so the integer width can differ by one from right minus
        // left before rounding.
        return IntRect(left.roundToInt(), top.roundToInt(), right.roundToInt(), bottom.roundToInt())
    }
}
