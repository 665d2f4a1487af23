/*
 * Presents a replacement image as a BitmapSource whose area is the image rectangle widened by the
 * bean's hardness, plus half the stroke width when mode is 0. Drawing opens a layer and shifts it
 * so the widened area starts at the origin. It applies the bean's transform and clips one pixel
 * inside the image edge. Then it draws the bean with a white stroke and draws the image over it
 * with SRC_IN, so only image pixels where the bean drew remain. crop and toBitmap render through
 * draw, rectF and getRect report the visible part, and update reuses or rebuilds the proxy.
 */
package com.ralbenex.photoeraser.controller.replacement

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.createBitmap
import androidx.core.graphics.withMatrix
import androidx.core.graphics.withTranslation
import kotlin.math.roundToInt
import unnamed.BitmapSource
import unnamed.ImageWrapper
import unnamed.TransformEvent

data class ReplacementBitmapProxy(
    val replacement: ImageWrapper, // 要裁剪的位图
    val replacementBean: ReplacementOverlay.ReplacementBean, // 裁剪蒙版
    private var paint: Paint? = null,
    private val invertMatrix: Matrix = Matrix().also { matrix -> replacementBean.transformMatrix.invert(matrix) },
) : BitmapSource{
    private val bounds by lazy {
        // For example, a 100x50 image with hardness 4, mode 0 and stroke 6 grows by 4 and then by
        // 3 on each side, giving (-7,-7,107,57), which is 114x64. This is computed once and cached
        // for the instance.
        RectF().also { rect ->
            rect.set(0f, 0f, replacement.width.toFloat(), replacement.height.toFloat())
            rect.inset(-replacementBean.hardness, -replacementBean.hardness)
            if (replacementBean.mode == 0) {
                rect.inset(-replacementBean.strokeWidth / 2f, -replacementBean.strokeWidth / 2f)
            }
        }
    }

    // 懒创建并缓存默认画笔
    private fun obtainPaint(): Paint {
        // The paint is created on first use and kept, so later calls without a paint share it.
        return paint ?: Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).also { paint = it }
    }

    private fun drawClipped(canvas: Canvas, paint: Paint) {
        // With bounds.left of -7, the canvas moves by +7, so the widened area starts at 0.
        val x = -bounds.left
        val y = -bounds.top
        canvas.withTranslation(x, y) { // 画布位置转换为像素图层的位置

            canvas.concat(replacementBean.transformMatrix) // 融合裁剪蒙版的Matrix，适配位图点
            // The clip is in image coordinates, one pixel in from each edge.
            canvas.clipRect(1, 1, replacement.getWidth() - 1, replacement.getHeight() - 1) // 裁剪画布

            // 画出裁剪区域
            val invertMatrix = invertMatrix
            // Concatenating the inverse cancels the transform, so the bean is drawn in the
            // translated layer coordinates.
            canvas.withMatrix(invertMatrix) {
                drawOutline(canvas, paint)
            }

            PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_IN)

            replacement.draw(canvas, paint)
        }
        // Clears the blend mode set above on the same paint, which may be the caller's. The stroke
        // style and white color from drawOutline stay on it.
        paint.xfermode = null
    }

    fun drawOutline(canvas: Canvas, editPaint: Paint) {
        // These calls modify the passed paint rather than a copy.
        editPaint.style = Paint.Style.STROKE
        editPaint.color = Color.WHITE
        replacementBean.draw(
            canvas, editPaint, null, false, true
        )
    }


    override fun rectF(): RectF {
        val visibleBounds = super.rectF() // 默认可视区域
        // 当前裁剪框和蒙版位图的相交的区域，被勾画的区域
        val maskRect = RectF().apply {
            set(0f, 0f, replacement.width.toFloat(), replacement.height.toFloat())
            // Maps the image rectangle through the transform, then shifts it into layer
            // coordinates like drawClipped does. intersect narrows visibleBounds in place.
            replacementBean.transformMatrix.mapRect(this)
            offset(-bounds.left, -bounds.top)
        }

        // 将可视区域 跟 蒙版位置 求交
        if (!visibleBounds.intersect(maskRect)) {
            visibleBounds.setEmpty() // 表示相交的区域为空
        }
        return visibleBounds
    }

    override fun draw(canvas: Canvas, paint: Paint?) {
        val editPaint = paint ?: obtainPaint()
        // The layer isolates the drawing, so SRC_IN only sees the bean drawn inside it and not the
        // canvas underneath.
        val count = canvas.saveLayer(
            0F, 0F, width.toFloat(), height.toFloat(), editPaint
        )

        drawClipped(canvas, editPaint)



        canvas.restoreToCount(count)
    }

    override fun crop(rect: Rect): Bitmap {
        val width = this.width
        val height = this.height
        // The region must lie within 0..width and 0..height. For example, (10,10,60,40) yields a
        // 50x30 bitmap.
        require(!(rect.left < 0 || rect.top < 0 || rect.right > width || rect.bottom > height)) {
            "region: $rect, bitmap: $width x $height"
        }

        val bitmap = createBitmap(rect.width(), rect.height())
        bitmap.applyCanvas {
            val editPaint = obtainPaint()
            // Moves the region's top-left corner to the bitmap's origin.
            translate(-rect.left.toFloat(), -rect.top.toFloat())
            draw(this, editPaint)
        }
        return bitmap
    }

    override fun toBitmap(reuse: Bitmap?): Bitmap {
        val width = this.width
        val height = this.height
        // A reusable bitmap that isMatch accepts is cleared to transparent before use. Otherwise a
        // new bitmap of the layer size is made.
        val bitmap = if ((reuse != null) && isMatch(reuse, width, height)) {
            reuse.also { it.eraseColor(Color.TRANSPARENT) }
        } else {
            createBitmap(width, height)
        }
        val canvas = Canvas(bitmap)
        // A fresh paint is used here, not the cached one.
        draw(canvas, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))

        return bitmap
    }


    override val height: Int get() = bounds.height().roundToInt()

    override fun getRect(): Rect {
        val rect = Rect()
        val visibleBounds = rectF()
        // roundOut expands fractional edges outward, so partial pixels are included.
        visibleBounds.roundOut(rect)
        return rect
    }

    override val width: Int get() = bounds.width().roundToInt()

    fun getLayerTransform(): TransformEvent {
        // Carries the bounds' top-left corner, the offset of the layer origin relative to the
        // image.
        return TransformEvent(1.0f, 0.0f, bounds.left, bounds.top)
    }

    // 内容未变化时复用当前实例，否则将新的逆矩阵写入已有的 invertMatrix
    fun update(
        replacement: ImageWrapper,
        replacementBean: ReplacementOverlay.ReplacementBean,
    ): ReplacementBitmapProxy {
        // Equal inputs return this instance unchanged.
        if (this.replacement == replacement && this.replacementBean == replacementBean) {
            return this
        }
        // This writes into the Matrix object this instance also holds, so this proxy's inverse
        // changes too.
        replacementBean.transformMatrix.invert(invertMatrix)
        return ReplacementBitmapProxy(replacement, replacementBean, paint, invertMatrix)
    }


    // Hashing and equality cover all four constructor values. Caching a paint through obtainPaint
    // therefore changes both.
    override fun hashCode(): Int {
        var result = replacement.hashCode()
        result = 31 * result + replacementBean.hashCode()
        result = 31 * result + (paint?.hashCode() ?: 0)
        result = 31 * result + invertMatrix.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReplacementBitmapProxy) return false
        if (replacement != other.replacement) return false
        if (replacementBean != other.replacementBean) return false
        if (paint != other.paint) return false
        if (invertMatrix != other.invertMatrix) return false
        return true
    }

    override fun toString(): String {
        return "ReplacementBitmapProxy(replacement=$replacement, replacementBean=$replacementBean, _paint=$paint, invertMatrix=$invertMatrix)"
    }


}
