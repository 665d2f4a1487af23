package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.roundToInt

/**
 * Рисует исходное изображение. Для плиток вычисляет область источника
 * по целевым размерам с учётом [maxSize] и кеширует её, пока не сменятся
 * целевые размеры или источник.
 */
class ScaledImageDrawer(
    source: ImageWrapper,
    private val maxSize:Int = 960,
) : ScaledClipPainter(source) {

    /**
     * Last rectangle chosen by computeSrcRect; null means drawInRect gets no source rectangle.
     */
    var srcRect: Rect? = null

    /**
     * -1 never equals a real target size, so the next computeSrcRect call always recalculates.
     */
    private var cachedTargetWidth = -1
    private var cachedTargetHeight = -1

    override fun onBoundsChanged(
        previous: ImageWrapper,
        current: ImageWrapper,
    ) {
        super.onBoundsChanged(previous, current)
        // The cached rectangle is dropped only when the source itself differs, not on every source
        // change.
        if (!previous.isSameSource(current)) {
            cachedTargetWidth = -1
            cachedTargetHeight = -1
        }
    }

    override fun drawContent(canvas: Canvas, paint: Paint?) {
        layer.draw(canvas, paint)
    }

    /**
     * Нарисовать часть изображения в прямоугольник [dst] на [canvas].
     */
    fun drawTile(
        canvas: Canvas,
        targetWidth: Int,
        targetHeight: Int,
        dst: RectF,
        paint: Paint?,
    ) {
        // The clip is restored in finally, so it never leaks onto later drawing, even if
        // drawInRect throws.
        val restore = canvas.save()
        canvas.clipRect(dst)
        try {
            drawInRect(canvas,computeSrcRect(targetWidth,targetHeight), dst, paint)
        } finally {
            canvas.restoreToCount(restore)
        }
    }

    /**
     * The result is cached per target size, including a null result. It is null when the target
     * equals the full source size or is not within 20 px below the size scaled by maxSize.
     */
    fun computeSrcRect(targetWidth: Int,targetHeight: Int):Rect? {


        val w = targetWidth
        val h = targetHeight

        fun getSrcRect(){
            if(w == getWidth() && h == getHeight()){
                LogUtils2.e3("getSrcRect",  "targetWidth == getWidth() && targetHeight == getHeight()")
                srcRect = null
            } else {
                val scaleSize = SizeUtils.scaleToMax(getWidth(),getHeight(),maxSize)
                val isScaledSize = scaleSize.width - w <= 20 && scaleSize.height - h <= 2
                LogUtils2.e3("getSrcRect",  "scaleSize = $scaleSize","targetWidth = $targetWidth","targetHeight = $targetHeight",
                    "getWidth() = ${getWidth()}","getHeight() = ${getHeight()}",isScaledSize.toString())
                var rect: Rect? = null
                // цель не больше уменьшенного размера и отличается от него не более чем на 20 px
                if (scaleSize.width - w <= 20 && scaleSize.height - h <= 20 && w <= scaleSize.width && h <= scaleSize.height) {

                    // Ratio of source to scaled size. If a 1920x1080 source scales to 960x540,
                    // both ratios are 2, and a 950x530 target maps to Rect(0, 0, 1900, 1060).
                    val crop_width = getWidth().toFloat() / scaleSize.width
                    val crop_height = getHeight().toFloat() / scaleSize.height
                    rect = Rect((0 * crop_width).toInt(), (0 * crop_height).toInt(), (w * crop_width).roundToInt(), (h * crop_height).roundToInt())
                    val bounds: Rect = Rect()
                    getBounds(bounds)

                    // intersect clips rect to the source bounds; without overlap rect keeps its
                    // unscaled value.
                    if (rect.intersect(bounds)) {
                        LogUtils2.e3("getSrcRect",  "rect = $rect")
                    }
                }
                srcRect = rect
            }
        }

        // Recalculate only when the target size changes.
        if (w != cachedTargetWidth || h != cachedTargetHeight) {
            cachedTargetWidth = w
            cachedTargetHeight = h

            getSrcRect()
            LogUtils2.e3("getSrcRect", "srcRect = $srcRect")
        }
        return srcRect
    }


}
