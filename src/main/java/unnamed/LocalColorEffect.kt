/*
 * Builds a synthesized image for a brushed region of a bitmap. render draws the stroke list into a
 * mask the size of the bitmap and turns the mask into point runs. computeRects uses those runs to
 * choose a crop around the marked points and a smaller working size. The image crop and the mask
 * crop are both scaled to that working size and passed with config to PyramidSynthesizer. The
 * result is either returned whole or pasted back over a copy of the source. The init block tunes
 * config and maxDimension from the reported RAM, and the setters change config later. strokePaint
 * is shared and mutated by both the mask drawing and the paste step.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import androidx.annotation.IntDef
import com.sydetro.touchretouch.effect.LocalEffectException
import java.util.stream.DoubleStream
import kotlin.math.roundToInt

open class LocalColorEffect(renderer: BrushMaskRenderer) : EffectProcessor(renderer) {

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(flag = true, value = [0, 1])
    annotation class EffectModes {
        companion object {
            /**
             * Режимы:
             * 0 - Color Difference Mode Cie76
             * 1 - Color Difference Mode Cie2000
             */
            const val MODE_DEFAULT = 0
            /**
             * 1 - Color Difference Mode Cie2000
             */
            const val MODE_ALTERNATE = 1
        }
    }

    /* распараллеливание */
    public var parallelEnabled: Boolean = false
    /**
     * Keeps no per-call state here; every render passes its own buffers and the shared config.
     */
    private val processor = PyramidSynthesizer()

    /* максимальный размер обрабатываемой области */
    public var maxDimension = 512
    /**
     * computeRects keeps growing the crop until its shorter side reaches this, unless the crop
     * already covers the whole canvas.
     */
    public var minDimension = 256
    private val config = SynthesisSettings()

    init {
        config.setColorMode(ColorDifferenceMode.cie76())
        config.setOptionEnabled(true)

        // A null reading falls back to 0, which takes the lowest tier. For example, 6000 gives
        // strength 5, quality 2 and a maxDimension of 512, while null gives 3, 2 and 300.
        val totalMemory = MemoryInfo.getRamInfo() ?: 0L

        if (totalMemory > 7000) {
            config.setStrength(5.toByte())
            config.setQuality(3)
            maxDimension =  512
        } else {
            if (totalMemory > 5000) {
                config.setStrength(5.toByte())
                config.setQuality(2)
                maxDimension =  512
            } else {
                config.setStrength(3.toByte())
                config.setQuality(2)
                maxDimension =  300
            }
        }
    }

    /**
     * Reads 0 only when the stored mode equals cie76(); any value other than 0 selects cie2000.
     */
    public var colorModeIndex: Int
        get() = if (config.getColorMode() == ColorDifferenceMode.cie76()) 0 else 1
        set(value) = when (value) {
            0 -> config.setColorMode(ColorDifferenceMode.cie76())
            else -> config.setColorMode(ColorDifferenceMode.cie2000())
        }

    public var quality: Int
        get() = config.getQuality()
        set(value) {
            config.setQuality(value)
        }

    public var isOptionEnabled: Boolean
        get() = config.isOptionEnabled()
        set(value) {
            config.setOptionEnabled(value)
        }

    public var strength: Int
        get() = config.getStrength().toInt()
        set(value) {
            // Accepts only odd values from 3 to 125, so the value always fits in a byte. For
            // example, 5 is stored, while 4 or 1 is reported and the old strength stays.
            if (1 == value % 2 && value > 1 && value < 127) {
                config.setStrength(value.toByte())
            } else {
                AppLog.reportInvalidInput()
            }
        }

    override fun setup() {

    }

    /**
     * An empty rect counts as 0, which makes the density in computeRects infinite and forces
     * another growth step.
     */
    private fun area(rect: Rect) = if (rect.isEmpty) 0 else
        rect.width() * rect.height()

    private fun minSide(rect: Rect) = rect.width().coerceAtMost(rect.height())

    private fun maxSide(rect: Rect) = rect.width().coerceAtLeast(rect.height())

    /**
     * Returns the input itself when it already has the target size and the source equals the
     * target. Otherwise it crops source and stretches it with FILL, so the result is about
     * target's width and height. recycle frees the input only when a new bitmap was produced,
     * never the returned one.
     */
    private fun scaleBitmapToRect(bitmap: Bitmap, source: Rect, target: Rect, recycle: Boolean = false): Bitmap {
        if (bitmap.width == target.width() && bitmap.height == target.height() && source == target) {
            return bitmap
        }

        val map = Matrix().apply {
            setRectToRect(RectF(source), RectF(target), Matrix.ScaleToFit.FILL) }

        val scaledBitmap = Bitmap.createBitmap(bitmap, source.left, source.top, source.width(), source.height(), map, true)

        if (recycle && scaledBitmap !== bitmap) bitmap.recycle()

        return scaledBitmap
    }

    private fun normalize(i : Int) = i / 255.0

    /**
     * Rounds and clamps, so 0.5 becomes 128 and values outside 0..1 end at 0 or 255.
     */
    private fun denormalize(d: Double) = (d * 255.0).roundToInt().coerceIn(0, 255)

    /**
     * Yields four doubles per pixel in 0..1, taken from the packed int's bytes from the highest
     * byte down, in row-major order.
     */
    private fun bitmapToChannels(bitmap: Bitmap, recycle: Boolean): PixelBuffer {
        val width = bitmap.width
        val height = bitmap.height

        val pixels = IntArray(width * height)

        // Извлекаем все пиксели изображения
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var channels = when {
            parallelEnabled -> {
                val integersToDoubles = { value: Int ->
                    DoubleStream.of(normalize(value shr 24 and 0xFF),
                        normalize(value shr 16 and 0xFF),
                        normalize(value shr 8 and 0xFF),
                        normalize(value and 0xFF))
                }

                pixels.asList().parallelStream().flatMapToDouble { integersToDoubles(it) }.toArray()
            }

            else -> DoubleArray(width * 4 * height) // Нет необходимости заполнять нулями
        }


        // Обрабатываем каждый пиксель изображения
        for (y in 0 until height) {
            for (x in 0 until width) {
                // For example, x=2, y=1 and width 10 give (1*10+2)*4 = 48.
                val offset = (y * width + x) * 4

                val pixel = bitmap.getPixel(x, y)

                // Извлекаем значения каналов
                val r = normalize((pixel shr 24) and 0xFF)
                val g = normalize((pixel shr 16) and 0xFF)
                val b = normalize((pixel shr 8) and 0xFF)
                val a = normalize(pixel and 0xFF)

                // Сохраняем значения каналов в массив
                channels[offset] = r
                channels[offset + 1] = g
                channels[offset + 2] = b
                channels[offset + 3] = a

            }
        }

        // Only the caller decides whether the source can be freed; render passes false for the
        // mask because it is scaled afterwards.
        if (recycle) bitmap.recycle()

        return PixelBuffer(channels, width, height, 4)
    }

    /**
     * With 3 components the pixel is made opaque; otherwise slot 0 is read as alpha, which matches
     * the order bitmapToChannels writes.
     */
    fun channelsToBitmap(buffer: PixelBuffer): Bitmap {
        val width = buffer.width
        val height = buffer.height
        val channels = buffer.pixels

        // Создаем массив пикселей из значений каналов
        val pixels = IntArray(width * height)

        val c = buffer.components
        // Обрабатываем каждый пиксель изображения
        for (y in 0 until height) {
            for (x in 0 until width) {
                val i = y * width + x
                val offset = i * c

                // Извлекаем значения каналов
                val (a, r, g, b) = when (c.toInt()) {
                    3 -> intArrayOf(/*a=*/255, /*r=*/denormalize(channels[offset]), /*g=*/denormalize(channels[offset + 1]), /*b=*/denormalize(channels[offset + 2]))
                    else -> intArrayOf(/*a=*/denormalize(channels[offset]), /*r=*/denormalize(channels[offset + 1]), /*g=*/denormalize(channels[offset + 2]), /*b=*/denormalize(channels[offset + 3]))
                }

                // Создаем пиксель из значений каналов
                pixels[i] = Color.argb(a, r, g, b)
            }
        }

        // Создаем новый Bitmap из массива пикселей
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Paints the buffer, stretched into rect, on the given bitmap and returns that same bitmap, so
     * the bitmap must be mutable. The FILTER_BITMAP_FLAG on strokePaint smooths the stretch, and
     * its xfermode has been reset to null by drawPathMask.
     */
    fun drawChannelsOnto(buffer: PixelBuffer, bitmap: Bitmap, rect: Rect): Bitmap {
        val width = buffer.width
        val height = buffer.height
        val channels = buffer.pixels

        val pixels = IntArray(width * height)

        val c = buffer.components

        // Обрабатываем каждый пиксель изображения
        for (y in 0 until height) {
            for (x in 0 until width) {
                val i = y * width + x
                val offset = i * c

                // Извлекаем значения каналов
                val (a, r, g, b) = when (c.toInt()) {
                    3 -> intArrayOf(/*a=*/255, /*r=*/denormalize(channels[offset]), /*g=*/denormalize(channels[offset + 1]), /*b=*/denormalize(channels[offset + 2]))
                    else -> intArrayOf(/*a=*/denormalize(channels[offset]), /*r=*/denormalize(channels[offset + 1]), /*g=*/denormalize(channels[offset + 2]), /*b=*/denormalize(channels[offset + 3]))
                }

                // Создаем пиксель из значений каналов
                pixels[i] = Color.argb(a, r, g, b)
            }
        }

        val scaledChanged = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        canvas.drawBitmap(scaledChanged, null, rect, strokePaint)

        scaledChanged.recycle()

        return bitmap
    }


    // оборачивает любое исключение в LocalEffectException
    private inline fun <T> runSafely(callback: () -> T): T {
        try {
            return callback()
        } catch (e: Exception) {
            throw LocalEffectException(e)
        }
    }

    @SuppressLint("CheckResult")
    private fun computeRects(width: Int, height: Int, pointRuns: PointRuns): Pair<Rect, Rect> {
        val canvasRect = Rect(0, 0, width, height)
        val pointRect = pointRuns.bounds.toRect()
        var scaledRect = Rect(pointRect)

        val inset = 48

        scaledRect.inset(-inset, -inset)
        // The Boolean result of intersect is ignored, which is why CheckResult is suppressed.
        scaledRect.intersect(canvasRect)

        // расширяем область, пока точки занимают больше 15% площади или меньшая сторона меньше minDimension
        while (scaledRect != canvasRect) {
            val oldRect = scaledRect
            if (pointRuns.count.toFloat() / area(oldRect).toFloat() <= 0.15
                && minSide(oldRect) >= minDimension) {
                break
            }

            // apply mutates the same Rect that oldRect refers to.
            scaledRect = scaledRect.apply { inset(-inset, -inset) }.apply { intersect(canvasRect) }
            LogUtils.e3(scaledRect, pointRect, minSide(scaledRect), area(scaledRect), pointRuns.count.toFloat() / area(scaledRect))
        }
        val streamRect = Rect(scaledRect)

        streamRect.offsetTo(0, 0)

        streamRect.apply {
            if (streamRect.width() > maxDimension) {
                // Both sides are scaled by the smaller ratio to keep the aspect ratio. For
                // example, 800x600 with max 512 gives min(0.64, 0.853) = 0.64, which yields
                // 512x384.
                val scale = (maxDimension.toFloat() / streamRect.width()).coerceAtMost(maxDimension.toFloat() / streamRect.height())
                set(0, 0, (streamRect.width() * scale).toInt(), (streamRect.height() * scale).toInt())
            } else if (streamRect.height() > maxDimension) {
                val scale = (maxDimension.toFloat() / streamRect.width()).coerceAtMost(maxDimension.toFloat() / streamRect.height())
                set(0, 0, (streamRect.width() * scale).toInt(), (streamRect.height() * scale).toInt())
            }
        }

        // размеры приводятся к чётным
        if (streamRect.width() % 2 != 0) {
            streamRect.set(0, 0, streamRect.width() + 1, streamRect.height())
        }

        if (streamRect.height() % 2 != 0) {
            streamRect.set(0, 0, streamRect.width(), streamRect.height() + 1)
        }

        return scaledRect to streamRect
    }

    private fun AreaBounds.toRect() = Rect(positionX, positionY, positionX + width, positionY + height)


    /**
     * Shared mutable paint: drawPathMask changes its style, width and xfermode per action, and
     * drawChannelsOnto reuses it for the paste.
     */
    private val strokePaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.RED
    } }

    /**
     * The mask starts transparent and has the bitmap's size. Style 1 fills the path, style 2
     * strokes with CLEAR to erase earlier marks, and any other style draws a plain stroke. All
     * marks are drawn in opaque red.
     */
    fun drawPathMask(bitmap: Bitmap, drawActions: PathSegmentList) : Bitmap {
        val size = Size(bitmap.width, bitmap.height)

        val mask = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)

        // The renderer's canvas pool is private to it, so the mask gets a canvas of its own.
        val maskCanvas = Canvas()

        maskCanvas.setBitmap(mask)

        maskCanvas.save()

        strokePaint.apply { xfermode = null }.style = Paint.Style.STROKE
        strokePaint.apply { pathEffect = null }

        drawActions.forEach {

            strokePaint.style = when(it.style) {
                1 -> Paint.Style.FILL
                else -> Paint.Style.STROKE
            }

            strokePaint.strokeWidth = it.strokeWidth

            // стирающий штрих
            when(it.style) {
                2 ->
                    strokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }

            maskCanvas.drawPath(it.path, strokePaint)

            // Resets the eraser after each action so that the next action draws normally.
            strokePaint.xfermode = null
        }

        // Leaves the shared paint stroked for the next caller.
        strokePaint.style = Paint.Style.STROKE

        maskCanvas.restore()

        return mask
    }

    override suspend fun render(bitmap: Bitmap, drawActions: PathSegmentList): Bitmap? = runSafely {

        val mask = drawPathMask(bitmap, drawActions)

        // false keeps the mask alive, because it is scaled below.
        val srcPixelBuffer = ImageOps.maskToRuns(bitmapToChannels(mask, false))

        val (scaledSrcRect, streamSrcRect) = computeRects(mask.width, mask.height, srcPixelBuffer)

        LogUtils.e3(scaledSrcRect, streamSrcRect, bitmap, mask)

        val streamBitmapRect = Rect(scaledSrcRect)
        // The ratio is 1.0 here, since the mask is created at the bitmap's size.
        RectUtils.INSTANCE.scaleRect(streamBitmapRect, bitmap.width.toFloat() / mask.width.toFloat())

        val scaledDstBitmap = scaleBitmapToRect(bitmap, streamBitmapRect, streamSrcRect)
        val scaledMaskBitmap = scaleBitmapToRect(mask, scaledSrcRect, streamSrcRect, true)

        // The scaled copy is freed only if it is a new bitmap, so the caller's bitmap is never
        // recycled.
        val scaledDstBuffer = bitmapToChannels(scaledDstBitmap, scaledDstBitmap !== bitmap)
        val bgraSrcMask = bitmapToChannels(scaledMaskBitmap, true)


        val info: PixelBuffer = processor.synthesize(scaledDstBuffer, bgraSrcMask, config, emptyArray())

        // The caller's bitmap is never drawn on: a full-size result is converted directly, and
        // otherwise the result is pasted into streamBitmapRect on a mutable copy.
        if (info.width == bitmap.width && info.height == bitmap.height) {
            channelsToBitmap(info)
        } else {
            drawChannelsOnto(info, bitmap.copy(Bitmap.Config.ARGB_8888, true), streamBitmapRect)
        }
    }

    public override fun toString() = "ZavolokasEffect(${if (colorModeIndex == 0) "Cie76" else "Cie2000"})"

}
