/*
 * Draws one non-rectangular puzzle piece: a bitmap clipped to a path, or a centred placeholder
 * icon when the piece has no bitmap, plus an outline when selected or touched. updatePath turns
 * the piece's packed integer size and shapeConfig.label into touchPath, then rasterises that path
 * into touchRegion and gripRegion. fitToBounds and setRotation rebuild the path, and applyRotation
 * only invalidates. drawShape is shared by draw (full opacity, skipped while dragging) and
 * onDrawForeground (alpha 127 under transform.matrix). onDrawContent draws once from a preview
 * bitmap if one exists, then releases it. computeBounds places the piece from fractional factors
 * plus scaled pixel offsets.
 */
package com.ralbenex.puzzle.shape.type

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Region
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.core.graphics.withMatrix
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.BasePuzzleShape
import java.util.Random
import kotlin.math.roundToInt
import unnamed.ErrorReporter
import unnamed.ImageData
import unnamed.ImageWrapper
import unnamed.RectPainter

/**
 * 异形拼图块
 */
class PuzzleIrregular(
    imageData: ImageData,
    model: PuzzleViewModel,
    render: PuzzleTouchRender
) : BasePuzzleShape(imageData, model, render) {

    companion object {


        const val SAMPLE_LIMIT: Int = 8
    }

    private val viewModel3 = model

    /**
     * Supplies scaleState, used to keep outline width constant on screen, and touchOffset, used
     * for touch highlighting.
     */
    private val touchRender3 = render

    /**
     * Scratch path for the circle subtracted in the irregular_3g shapes; it is reset in each of
     * those branches before use.
     */
    private val maskPath = Path()


    override fun drawForeground(scope: DrawScope) {
        onDrawForeground(scope)
    }

    override fun draw(scope: DrawScope) {
        // While dragging, the piece is drawn only by onDrawForeground, at half alpha under
        // transform.matrix.
        if (isDragging) return

        drawShape(scope)
    }

    /**
     * 绘制形状与内容
     */
    private fun drawShape(scope: DrawScope, alpha: Int = 255) = scope.drawIntoCanvas { canvas ->
        // 使用路径裁剪
        scope.clipPath(touchPath, clipOp = ClipOp.Intersect) {
            val bitmap = shapeConfig.bitmap
            if (bitmap != null) {
                // overlayPaint is shared, so the alpha is restored to 255 after the bitmap draw;
                // otherwise later draws with this paint would stay translucent.
                overlayPaint.alpha = alpha
                // 使用 原始画布 绘制 位图
                val useCanvas = canvas.nativeCanvas
                // withMatrix saves the canvas, concatenates gestureState and restores afterwards,
                // so the mirror scales below stay local to this bitmap draw.
                useCanvas.withMatrix(gestureState) {
                    // 镜像处理
                    if (shapeConfig.flag) {
                        // Scaling by -1 about the bitmap centre flips it left to right in place.
                        // When both flags are set, the two flips together equal a 180° rotation.
                        this.scale(-1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
                    }
                    if (shapeConfig.enabled) {
                        this.scale(1f, -1f, bitmap.width / 2f, bitmap.height / 2f)
                    }

                    // Drawn at the origin in bitmap space; gestureState alone places it, and the
                    // clip path trims it to the piece shape.
                    this.drawBitmap(bitmap, 0f, 0f, overlayPaint)
                }

                overlayPaint.alpha = 255

                if (isSelected && !isDragging) {
                    // Dividing by the zoom keeps the outline about 6dp on screen; at scale 2, 6dp
                    // becomes 3dp in canvas units. The stroke is centred on touchPath and clipped
                    // by it, so only its inner half shows.
                    val width = 6.dp.toPx() / touchRender3.scaleState.floatValue
                    strokePaint.strokeWidth = width
                    // 绘制选中路径
                    canvas.drawPath(touchPath, strokePaint)
                }
            } else {
                // 绘制 空拼图层
                placeholderBitmap?.let { icon ->
                    canvas.nativeCanvas.drawCircle(
                        size.width / 2,
                        size.height / 2,
                        14.dp.toPx(),
                        placeholderPaint
                    )

                    // 绘制 拼图块
                    canvas.nativeCanvas.drawBitmap(
                        icon,
                        size.width / 2 - iconSize / 2,
                        size.height / 2 - iconSize / 2,
                        overlayPaint
                    );
                }

                // Same outline as the bitmap branch, so an empty piece still shows that it is
                // selected.
                if (isSelected && !isDragging) {
                    strokePaint.strokeWidth = 6.dp.toPx() / touchRender3.scaleState.floatValue
                    // 绘制选中路径
                    canvas.drawPath(touchPath, strokePaint)
                }
            }

            // 对 拼图进行 触摸处理
            touchRender3.touchOffset.value?.let { offset ->
                val contains = shapeRegion.contains(offset.x.roundToInt(), offset.y.roundToInt())
                // Highlights the piece under the finger even when it is not selected. The touch
                // point is rounded to whole pixels for the Region test.
                if (contains && !isDragging) {
                    strokePaint.strokeWidth = 6.dp.toPx() / touchRender3.scaleState.floatValue
                    // 绘制选中路径
                    canvas.drawPath(touchPath, strokePaint)
                }
            }
        }
    }

    /**
     * 生成随机颜色
     */
    private fun randomColor(): Color {
        // Creates a new Random on each call. Each channel is 0 to 255, because the nextInt bound
        // is exclusive.
        val random = Random()
        // 参数为透明度
        return Color(random.nextInt(256), random.nextInt(256), random.nextInt(256), 100)
    }

    override fun onDrawContent(scope: DrawScope) {
        scope.drawIntoCanvas { canvas ->
            // 使用路径裁剪
            scope.clipPath(touchPath, clipOp = ClipOp.Intersect) {

                // Nothing is drawn for a piece without a bitmap; the placeholder appears only in
                // drawShape.
                shapeConfig.bitmap?.let {
                    // 使用预览Bitmap绘制
                    val imageSrc = previewBitmap.let { preSrc ->

                        // 没有预览图显示原图
                        if (preSrc == null || preSrc.isRecycled) {
                            // Falls back to the full bitmap when there is no preview, or when the
                            // preview has been recycled and can no longer be drawn.
                            ImageWrapper.fromBitmap(it)
                        } else {
                            val source = ImageWrapper.fromBitmap(preSrc)

                            // The preview is stretched to the full bitmap's size, so gestureState
                            // and the mirror pivots fit it as they would the original.
                            RectPainter.resize(source, it.width, it.height)

                        }
                    }

                    // Copies gestureState so the preScale calls below do not change the shared
                    // gesture matrix.
                    val mixMatrix = Matrix(gestureState)
                    // 镜像处理
                    if (shapeConfig.flag) {
                        // preScale applies the flip in image space before the gesture transform,
                        // matching canvas.scale after the concat in drawShape.
                        mixMatrix.preScale(-1f, 1f, imageSrc.width / 2f, imageSrc.height / 2f)
                    }
                    if (shapeConfig.enabled) {
                        mixMatrix.preScale(1f, -1f, imageSrc.width / 2f, imageSrc.height / 2f)
                    }
                    // A copy of overlayPaint is passed, so the shared paint is not changed by this
                    // draw.
                    imageSrc
                        .draw(canvas.nativeCanvas, mixMatrix, Paint(overlayPaint))

                    // 释放预览图
                    updatePreviewBitmap(null);
                }
            }
        }
    }

    /**
     * Foreground copy of the piece: drawShape at alpha 127 (about half of 255), inside
     * transform.matrix.
     */
    override fun onDrawForeground(scope: DrawScope) = scope.drawIntoCanvas { canvas ->
        canvas.nativeCanvas.withMatrix(transform.matrix) {
            drawShape(
                scope,
                127
            )
        }
    }

    // ---------- 路径设置 ----------
    /**
     * 更新路径 用于 不同类型路径
     */
    private fun updatePath(size: Long) {
        // 整数尺寸：高 32 位为宽，低 32 位为高
        val shapeWidth = (size shr 32).toInt().toFloat()
        // Example: width 300 and height 200 pack as (300 shl 32) or 200; the shift gives 300 and
        // the mask gives 200.
        val shapeHeight = (size and 0xFFFFFFFFL).toInt().toFloat()

        // 清空路径
        touchPath.reset()

        // An unmatched label leaves touchPath empty after the reset above, so both regions below
        // end up empty too.
        when (shapeConfig.label) {
            // 矩形减去右侧圆形
            "irregular_3g_1" -> {
                // touchPath is both an operand and the result of op below, so it must hold only
                // this rectangle first.
                touchPath.reset()
                maskPath.reset()

                val path = touchPath
                path.addRect(Rect(0f, 0f, shapeWidth, shapeHeight))

                val center = Offset(
                    shapeWidth + scaleValue * (shapeConfig.yValues.getOrNull(0) ?: 0f),
                    shapeHeight / 2
                )
                // The centre is shifted and the radius grown by the same offset. With width 200,
                // height 100 and no offset, the centre is (200,50) and the radius 100, so the
                // right edge is cut in to x=100 at mid-height and to about x=113 at the top and
                // bottom.
                val radius = shapeWidth / 2 + scaleValue * (shapeConfig.yValues.getOrNull(0) ?: 0f)

                maskPath.addOval(Rect(center, radius))
                // Difference leaves the rectangle minus the disc, giving a concave right side.
                touchPath.op(touchPath, maskPath, PathOperation.Difference)
            }
            // 矩形减去左侧圆形
            "irregular_3g_2" -> {
                touchPath.reset()
                maskPath.reset()

                val path = touchPath
                path.addRect(Rect(0f, 0f, shapeWidth, shapeHeight))

                // Mirror of irregular_3g_1: the disc is centred on the left edge and shifted
                // outward by the offset.
                val center = Offset(
                    0f - scaleValue * (shapeConfig.yValues.getOrNull(0) ?: 0f),
                    shapeHeight / 2
                )
                val radius = shapeWidth / 2 + scaleValue * (shapeConfig.yValues.getOrNull(0) ?: 0f)

                maskPath.addOval(Rect(center, radius))
                touchPath.op(touchPath, maskPath, PathOperation.Difference)
            }
            "irregular_5c_1" -> {
                // Cuts the lower-right corner from (w, 4/15 h) to (4/15 w, h). With w=150, x=40.
                // The first lineTo starts at (0,0) because the path was reset.
                val scale = 4f / 15

                val x = shapeWidth * scale
                val y = shapeHeight * scale

                val path = touchPath
                path.lineTo(shapeWidth, 0f)
                path.lineTo(shapeWidth, y)
                path.lineTo(x, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }
            "irregular_5c_2" -> {
                val scale = 4f / 15

                val x = shapeWidth * scale
                val y = shapeHeight * scale

                val path = touchPath
                // Cuts the lower-left corner with the 4/15 ratio, from (w - x, h) up to (0, y).
                path.lineTo(shapeWidth, 0f)
                path.lineTo(shapeWidth, shapeHeight)
                path.lineTo(shapeWidth - x, shapeHeight)
                path.lineTo(0f, y)
                path.close()
            }
            "irregular_5c_3" -> {
                val scale = 4f / 15

                val x = shapeWidth * scale
                val y = shapeHeight * scale

                val path = touchPath
                path.lineTo(shapeWidth, 0f)
                path.lineTo(x, 0f)
                path.lineTo(shapeWidth, shapeHeight - y)
                path.lineTo(shapeWidth, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }
            "irregular_5c_4" -> {
                val scale = 4f / 15

                val x = shapeWidth * scale
                val y = shapeHeight * scale

                val path = touchPath
                // Cuts the top-left corner, from (0, h - y) to (w - x, 0).
                path.moveTo(0f, shapeHeight - y)
                path.lineTo(shapeWidth - x, 0f)
                path.lineTo(shapeWidth, 0f)
                path.lineTo(shapeWidth, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }
            // 斜角
            "irregular_5c_5" -> {
                val path = touchPath
                // Diamond through the four edge midpoints, the same outline as "rhombus".
                path.moveTo(shapeWidth / 2, 0f)
                path.lineTo(shapeWidth, shapeHeight / 2)
                path.lineTo(shapeWidth / 2, shapeHeight)
                path.lineTo(0f, shapeHeight / 2)
                path.close()
            }
            "irregular_5e_1" -> {
                val unit = shapeWidth / 54

                val path = touchPath

                path.lineTo(shapeWidth, 0f)
                // The right edge slants inward by 5/54 of the width at the bottom; with w=108, the
                // bottom edge ends at x=98.
                path.lineTo(shapeWidth - 5f * unit, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }
            "irregular_5e_2" -> {
                val unit = shapeWidth / 71

                val path = touchPath

                // The left edge slants from (5/71 w, 0) down to (0, h). irregular_5e_3 and
                // irregular_5e_4 differ only in the ratio (3/49 and 3/52).
                path.moveTo(5f * unit, 0f)
                path.lineTo(shapeWidth, 0f)
                path.lineTo(shapeWidth, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }
            "irregular_5e_3" -> {
                val unit = shapeWidth / 49

                val path = touchPath

                path.moveTo(3f * unit, 0f)
                path.lineTo(shapeWidth, 0f)
                path.lineTo(shapeWidth, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }
            "irregular_5e_4" -> {
                val unit = shapeWidth / 52

                val path = touchPath

                path.moveTo(3f * unit, 0f)
                path.lineTo(shapeWidth, 0f)
                path.lineTo(shapeWidth, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }
            "irregular_5e_5" -> {
                val unit = shapeWidth / 74

                val path = touchPath

                path.lineTo(shapeWidth, 0f)
                // Like irregular_5e_1, with the bottom-right corner inset by 6/74 of the width.
                path.lineTo(shapeWidth - 6f * unit, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }

            // 圆型
            "circle" -> {
                val scale = scaleValue

                val path = touchPath
                path.reset()
                // Both dimensions of the oval use shapeWidth, so the circle's diameter is the
                // width and the height is ignored.
                path.addArc(Rect(Offset.Zero, Size(shapeWidth, shapeWidth)), 0f, 360f)

            }

            // 菱形
            "rhombus" -> {
                val bounds = Rect(Offset.Zero, Size(shapeWidth, shapeHeight))

                val rect = bounds

                // bounds starts at the origin, so these evaluate to 0..h and 0..w; the result is
                // the same diamond as irregular_5c_5.
                val minY = rect.center.y - shapeHeight / 2
                val maxY = rect.center.y + shapeHeight / 2
                val minX = rect.center.x - shapeWidth / 2
                val maxX = rect.center.x + shapeWidth / 2

                val path = touchPath
                path.reset()
                path.moveTo(rect.center.x, minY)
                path.lineTo(maxX, rect.center.y)
                path.lineTo(rect.center.x, maxY)
                path.lineTo(minX, rect.center.y)
                path.close()
            }

            // 梯形
            "trapezoid_3e_1" -> {

                val path = touchPath

                val tan = 0.25f

                path.reset()
                path.lineTo(shapeWidth, 0f)
                // The bottom edge is shortened by a quarter of the width; with w=200, it ends at
                // x=150.
                path.lineTo(shapeWidth - shapeWidth * tan, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }
            // 梯形2
            "trapezoid_3e_2" -> {

                val path = touchPath

                val tan = 0.33333334f

                path.reset()
                path.lineTo(shapeWidth, 0f)
                // As trapezoid_3e_1, with a third of the width cut instead.
                path.lineTo(shapeWidth - shapeWidth * tan, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()
            }
            // 梯形3
            "trapezoid_3e_3" -> {

                val path = touchPath
                path.reset()
                // The top edge starts at mid-width, so the left side slants from (w/2, 0) down to
                // (0, h).
                path.moveTo(shapeWidth / 2, 0f)
                path.lineTo(shapeWidth, 0f)
                path.lineTo(shapeWidth, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()

            }
            // 梯形 四边类型1
            "trapezoid_4f_1" -> {
                // Dividing before multiplying keeps the ratio exact in floats; with w=124, x =
                // 124/62*57 = 114. The y term is the full height.
                val startOffset = Offset(shapeWidth / 62 * 57, shapeHeight / 61 * 61)

                val endX = shapeWidth / 62 * 62
                val endY = shapeHeight / 61 * 55

                val path = touchPath

                path.reset()
                path.moveTo(startOffset.x, startOffset.y)
                path.lineTo(endX, 0f)
                path.lineTo(0f, 0f)
                path.lineTo(0f, endY)
                path.close()
            }
            "trapezoid_4f_2" -> {

                // The slanted edge runs from (0, 61/68 h) up to (5/63 w, 0). endY below equals the
                // full height.
                val startOffset = Offset(0f, shapeHeight / 68 * 61)

                val centerX = shapeWidth / 63 * 5
                val endY = shapeHeight / 68 * 68

                val path = touchPath

                path.reset()
                path.moveTo(startOffset.x, startOffset.y)
                path.lineTo(centerX, 0f)
                path.lineTo(shapeWidth, 0f)
                path.lineTo(shapeWidth, endY)
                path.close()

            }
            "trapezoid_4f_3" -> {

                // The right edge slants from (w, 6/65 h) down to (52/57 w, h).
                val startOffset = Offset(shapeWidth / 57 * 57, shapeHeight / 65 * 6)

                val endX = shapeWidth / 57 * 52

                val path = touchPath

                path.reset()
                path.moveTo(startOffset.x, startOffset.y)
                path.lineTo(endX, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.lineTo(0f, 0f)
                path.close()

            }
            "trapezoid_4f_4" -> {

                // The top edge slants from (5/68 w, 0) to (w, 7/59 h).
                val startOffset = Offset(shapeWidth / 68 * 5, 0f)
                val endY = shapeHeight / 59 * 7

                val path = touchPath

                path.reset()
                path.moveTo(startOffset.x, startOffset.y)
                path.lineTo(shapeWidth, endY)
                path.lineTo(shapeWidth, shapeHeight)
                path.lineTo(0f, shapeHeight)
                path.close()

            }
        }

        // Emptied first, so the region is left empty when the native path is not available.
        touchRegion.setEmpty()
        val androidPath = touchPath

        val region = touchRegion
        if (androidPath is AndroidPath) {
            // Region.setPath keeps only the pixels inside the clip, so the region is limited to
            // 0..w by 0..h even if the path reaches past it.
            region.setPath(
                androidPath.internalPath,
                Region(0, 0, shapeWidth.roundToInt(), shapeHeight.roundToInt())
            )

            // 设置 手柄区域
            gripRegion.setEmpty()
            // The grip region is built from the same touchPath, so it covers the same pixels as
            // touchRegion.
            val gripPath = touchPath
            if (gripPath is AndroidPath) {
                gripRegion.setPath(
                    gripPath.internalPath,
                    Region(0, 0, shapeWidth.roundToInt(), shapeHeight.roundToInt())
                )
            } else {
                ErrorReporter.reportError("Unable to obtain android.graphics.Path")
            }
        } else {
            ErrorReporter.reportError("Unable to obtain android.graphics.Path")
        }


    }


    // ---------- 重写 ----------
    override fun fitToBounds(position: Long, super_size: Long) {
        // The base class must lay out first; the path is then rebuilt for the new packed size.
        super.fitToBounds(position, super_size)
        updatePath(super_size)
    }

    override fun applyRotation(degrees: Float, size: Float) {
        // Only invalidates; the path is not rebuilt here, unlike setRotation.
        super.applyRotation(degrees, size)
        // 更新
        invalidate()
    }

    override fun setRotation(size: Float) {
        // Rebuilds the path from the current viewSize after the base rotation update, then
        // requests a redraw.
        super.setRotation(size)

        // 更新
        updatePath(viewSize);

        invalidate()

    }


    override fun computeBounds(baseSize: Long): IntRect {
        // xValues must have at least four entries (left, top, right, bottom as fractions of the
        // base size). yValues gives optional pixel offsets, scaled by scaleValue, and a missing
        // entry counts as 0.
        val factors = shapeConfig.xValues

        val baseWidth = (baseSize shr 32).toInt().toFloat()
        val baseHeight = (baseSize and 0xFFFFFFFFL).toInt().toFloat()

        val rawLeft = factors[0].toFloat() * baseWidth
        // Example: base 1000x800, factors [0.1,0.2,0.5,0.6], scaleValue 2, yValues [5,0,-3]. Then
        // x1=110, y1=160, x2=494, y2=480 (the fourth offset is missing, so 0), giving
        // IntRect(110,160,494,480).
        val x1 = scaleValue * (shapeConfig.yValues.getOrNull(0) ?: 0f) + rawLeft
        val rawTop = factors[1].toFloat() * baseHeight
        val y1 = scaleValue * (shapeConfig.yValues.getOrNull(1) ?: 0f) + rawTop
        val rawRight = factors[2].toFloat() * baseWidth
        val x2 = scaleValue * (shapeConfig.yValues.getOrNull(2) ?: 0f) + rawRight
        val rawBottom = factors[3].toFloat() * baseHeight
        val y2 = scaleValue * (shapeConfig.yValues.getOrNull(3) ?: 0f) + rawBottom

        // 偏移后边界颠倒时使用未偏移的边界
        var left = rawLeft
        var top = rawTop
        var right = rawRight
        var bottom = rawBottom
        // The offsets are accepted or dropped together; if either axis inverts, all four raw edges
        // are used.
        if (!(y2 < y1) && !(x2 < x1)) {
            left = x1
            top = y1
            right = x2
            bottom = y2
        }

        // 边界颠倒时，以起始边加 1px 作为结束边
        if (bottom < top) {
            // Guards against raw factors that are themselves inverted, for example a right factor
            // below the left one.
            bottom = top + 1
        }
        if (right < left) {
            right = left + 1
        }
        return IntRect(left.roundToInt(), top.roundToInt(), right.roundToInt(), bottom.roundToInt())
    }


}
