/*
 * A drawable node that shows one Poisson mix result. updateSource, which suspends, caches each
 * result by its key. For BitmapLayer2 results it renders a masked bitmap on Dispatchers.Default
 * and then publishes the bitmap and its bounds on Dispatchers.Main. The draw methods paint that
 * rendered bitmap into bounds, either limited to a round brush at the cursor or masked by a
 * replacement bean. When no rendered bitmap exists they fall back to drawing the raw layer. Call
 * updateSource before drawing, since bitmap, bounds, source and layer are the state every draw
 * path reads.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import com.ralbenex.photoeraser.controller.replacement.ReplacementBitmapProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReplacementLayer: DrawNode {
    // Named apart on the JVM from ImageWrapper.getBitmap(), which renders the node.
    @get:JvmName("getRenderedBitmap")
    @set:JvmName("setRenderedBitmap")
    var bitmap: Bitmap? = null

    /**
     * Key of the last applied result. updateSource compares against it to skip repeat work.
     */
    var source: PoissonMixEvent? = null

    var layer: BitmapSource? = null

    /**
     * When a layer is given, the node takes its width and height as its own size.
     */
    constructor(layer: BitmapSource? = null) {
        this.layer = layer
        layer?.run { setSize(this.width, this.height) }
    }

    /**
     * Rectangle the rendered bitmap is stretched into, as returned by renderMasked. It is used
     * after viewToImageMatrix has been applied.
     */
    var bounds: Rect = Rect()
    private val helper by lazy { BlurFilterCache() }
    /**
     * Created once and shared by drawWithOverlay.
     */
    private val xfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }

    fun measure(width: Int, height: Int): Int {
        TODO("Not yet implemented")
    }

    /**
     * Draws only when a rendered bitmap exists, and applies no matrix.
     */
    override fun drawContent(canvas: Canvas, paint: Paint?) {
        bitmap?.run {
            canvas.drawBitmap(this, null, bounds, paint)
        }
    }

    suspend fun updateSource(result: PoissonResult?, bitmapPool: BitmapPool2?) {
        // Clearing all three fields makes isEmpty return true.
        if (result == null) {
            source = null
            bitmap = null
            layer = null
            return
        }

        // A result with the same key as the current one is not rendered again.
        if (result.key == source) {
            return
        }

        val bitmap = result.result
        val layer = bitmap
        setSize(bitmap.width, bitmap.height)
        if (layer is BitmapLayer2) {
            // Rendering runs off the main thread. prepareToDraw is also called there, so the first
            // draw does not pay that cost.
            val value = withContext(Dispatchers.Default) {
                MaskedBitmapRenderer.renderMasked(result, bitmapPool)?.also {
                    it.first.prepareToDraw()
                }
            }
            // Bitmap and bounds change together on the main thread. A null render clears the
            // bitmap but keeps the old bounds.
            withContext(Dispatchers.Main) {
                if (value != null) {
                    this@ReplacementLayer.bitmap = value.first
                    bounds = value.second
                } else {
                    this@ReplacementLayer.bitmap = null
                }
            }
        } else {
            // Results of other types get no rendered bitmap, so every draw path falls back to
            // layer.
            this.bitmap = null
        }

        // The key is stored only after rendering finishes. If the coroutine is cancelled earlier,
        // the next call with the same key renders again.
        source = result.key
        this.layer = bitmap
    }

    /**
     * @param canvas 画布
     * @param viewToImageMatrix 像素与屏幕的 Matrix 变换
     * @param paint 复用的画笔工具
     * @param cursor 落点位置
     * @param radius 画笔半径
     * @param brush 复用的画笔生产器
     */
    fun drawWithBrush(canvas: Canvas, viewToImageMatrix: Matrix, paint: Paint, cursor: PointF, radius: Float, brush: GradientShaderBuilder) {
        // 若无结果跳过绘制
        val bitmap = bitmap
        // 跳过渐变层绘制
        if (bitmap == null) {
            // The fallback draws the whole layer, with no brush limit.
            this.drawPlain(canvas, viewToImageMatrix, paint)
            return
        }

        // 创建新图层
        canvas.save()
        // The offscreen layer covers only the brush square, so compositing touches just that area.
        // For example, cursor (100,50) with radius 20 gives a layer from 80,30 to 120,70.
        val offset = canvas.saveLayer(cursor.x - radius, cursor.y - radius, cursor.x + radius, cursor.y + radius, paint)
        // 平移到指定位置
        canvas.translate(cursor.x, cursor.y)

        // 更新着色方案
        paint.shader = brush.withRadius(radius).build()
        // 绘制
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        // After the translate, the circle is centred on the cursor. The brush shader's alpha
        // becomes the mask.
        canvas.drawCircle(0f, 0f, radius, paint)


        // 设置为 SRC_IN 的叠加模式
        paint.shader = null
        // With SRC_IN, the bitmap keeps its pixels only where the circle left alpha.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // 恢复坐标系
        canvas.translate(-cursor.x, -cursor.y)
        // Undoing the translate first means the matrix maps the bitmap from its own space onto the
        // canvas.
        canvas.concat(viewToImageMatrix)
        // 绘制需要的内容
        canvas.drawBitmap(bitmap, null, bounds, paint)
        paint.xfermode = null
        // 重置状态
        canvas.restoreToCount(offset)
        canvas.restore()
    }


    /** Without a rendered bitmap, the result as given ([layer]) is drawn through viewToImageMatrix. */
    fun drawPlain(canvas: Canvas, viewToImageMatrix: Matrix, paint: Paint) {
        val layer = layer ?: return
        val count = canvas.save()
        canvas.concat(viewToImageMatrix)
        layer.draw(canvas, paint)
        canvas.restoreToCount(count)
    }

    /** Without a rendered bitmap, the result as given ([layer]) stands in for it. */
    fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        layer?.draw(canvas, paint)
    }

    /**
     * Draws the rendered bitmap through viewToImageMatrix. When the foreground is a
     * ReplacementBitmapProxy with a bean, the bitmap shows only over the bean's pixels.
     */
    fun drawWithOverlay(canvas: Canvas, viewToImageMatrix: Matrix, paint: Paint) {
        // 若无结果跳过绘制
        val bitmap = bitmap
        if (bitmap == null) {
            // Unlike drawPlain, the placeholder is drawn without viewToImageMatrix.
            drawPlaceholder(canvas, paint)
            return
        }

        // 保存画笔状态
        val safeCheckColor = paint.color
        val safeCheckWidth = paint.strokeWidth
        // 控制最终绘制色相
        paint.color = Color.WHITE

        val saveState = canvas.save()
        canvas.concat(viewToImageMatrix)
        try {
            val foregroundImage = source?.foregroundBitmap
            // A bean is used only when the source's foreground is a ReplacementBitmapProxy whose
            // replacementBean is non-null.
            val beanInstance = (foregroundImage as? ReplacementBitmapProxy)?.replacementBean
            val offset = if (beanInstance != null) {
                canvas.saveLayer(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), paint).apply {
                    // 生成包裹图层
                    if (bounds.width() > 2 && bounds.height() > 2) {
                        canvas.clipRect(bounds.left + 1f, bounds.top + 1f, bounds.right.toFloat() - 1f, bounds.bottom.toFloat() - 1f)
                    }
                    // The bean is drawn into the layer first, then SRC_IN is set. The bitmap drawn
                    // next therefore lands only where the bean left pixels.
                    beanInstance.draw(canvas, paint, helper, true, false)
                    paint.xfermode = xfermode
                }
            } else {
                // 默认数值
                0
            }

            // 绘制遮罩内容
            canvas.drawBitmap(bitmap, null, bounds, paint)
            // 重置 Paint 状态待后续使用
            paint.maskFilter = null
            paint.alpha = 255
            paint.xfermode = null
            // When there is no bean, the placeholder offset 0 is never restored.
            if (beanInstance != null) {
                canvas.restoreToCount(offset)
            }
        } finally {
            // 重置画布状态到最初的状态 可保证与上次一致
            canvas.restoreToCount(saveState)
        }

        // 恢复准备用的画笔
        paint.color = safeCheckColor
        paint.strokeWidth = safeCheckWidth
    }


    override fun isEmpty(): Boolean {
        // The node is empty only when both the layer and the rendered bitmap are null.
        return layer == null && bitmap == null
    }

    fun createCopy(width: Int, height: Int, b: Boolean): ImageWrapper {
        TODO("Not yet implemented")
    }

    override fun copy(): ImageWrapper {
        TODO("Not yet implemented")
    }


}
