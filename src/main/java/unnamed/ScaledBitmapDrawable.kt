/*
 * Draws a Bitmap into its bounds using a Compose ContentScale, centering the image and clipping
 * whatever overflows. The bitmap setter and onBoundsChange keep the cached source and target sizes
 * current, and draw reads both on every pass; dstSize equals the source size until the first
 * bounds change.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.ScaleFactor

/**
 * 根据 ContentScale 绘制 Bitmap 的 Drawable 容器
 */
class ScaledBitmapDrawable(
    bitmap: Bitmap
) : Drawable() {

    /**
     * 设置要绘制的 Bitmap，发生变化时触发无效化（重绘）
     */
    var bitmap: Bitmap = bitmap
        set(value) {
            // Assigning a different bitmap refreshes the cached source size and requests a redraw,
            // while assigning the same instance does nothing.
            if (field != value) {
                field = value
                srcSize = Size(value.width.toFloat(), value.height.toFloat())
                invalidateSelf()
            }
        }

    /**
     * 内容缩放策略（默认 Crop 填充裁剪）
     */
    var contentScale: ContentScale = ContentScale.Crop

    // 图片源尺寸（像素）
    private var srcSize: Size = Size(bitmap.width.toFloat(), bitmap.height.toFloat())

    // Drawable 目标尺寸，随 bounds 变化自动更新
    private var dstSize: Size = srcSize

    // 开启抗锯齿与位图过滤的 Paint
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    override fun draw(canvas: Canvas) {
        // 校验尺寸有效性
        if (srcSize.width <= 0 || srcSize.height <= 0 || dstSize.width <= 0 || dstSize.height <= 0) {
            // An empty bitmap or empty bounds leaves nothing to scale, so drawing is skipped.
            return
        }

        // 直接调用 ContentScale 内置的 computeScaleFactor，获取伸缩比例
        val scaleFactor: ScaleFactor = contentScale.computeScaleFactor(srcSize, dstSize)

        // 绘制逻辑
        val sc = canvas.save()
        try {
            // 1. 限制绘制范围在 Drawable 边界内
            canvas.clipRect(bounds)

            // 2. 移动到边界起点
            canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())

            // 3. 居中对齐：将图片移到中心
            val dx = (dstSize.width - srcSize.width) / 2f
            // Shifting by half the size difference puts the bitmap centre on the bounds centre:
            // src 100x50 in 200x200 gives dx 50 and dy 75, so centre (50,25) lands at (100,100),
            // then Crop scales by 4 about it and the 400x200 result is clipped.
            val dy = (dstSize.height - srcSize.height) / 2f
            canvas.translate(dx, dy)

            // 4. 按 ContentScale 缩放：基于图片中心进行缩放
            canvas.scale(
                scaleFactor.scaleX,
                scaleFactor.scaleY,
                srcSize.width / 2f,
                srcSize.height / 2f
            )

            // 5. 绘制位图
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
        } finally {
            // Restoring in finally resets the clip and matrix even if drawing throws.
            canvas.restoreToCount(sc)
        }
    }

    override fun setAlpha(alpha: Int) {
        // 不支持透明度设置
    }

    override fun setColorFilter(filter: ColorFilter?) {
        // 不支持颜色滤镜
    }

    @Deprecated("Deprecated in Java", ReplaceWith("PixelFormat.TRANSLUCENT", "android.graphics.PixelFormat"))
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * 监听边界变化，更新目标尺寸
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Only the size is kept here; draw applies left and top as a translation.
        dstSize = Size(bounds.width().toFloat(), bounds.height().toFloat())
    }
}
