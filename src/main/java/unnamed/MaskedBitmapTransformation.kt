/*
 * Glide bitmap transformation that masks an incoming bitmap using a blend pipeline. It wraps the
 * mask and the incoming bitmap as inputs and runs a PoissonMixEvent through the pipeline while
 * holding the shared lock. It then draws the result into a pooled bitmap through the inverse of
 * the transform matrix, scaled to the incoming width and optionally mirrored. The result is cut
 * down by the incoming bitmap's alpha and, when maskAsSourceImage approves, also by the alpha of
 * the mask drawn the same way. Any exception from the pipeline returns the incoming bitmap
 * unchanged.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.google.android.renderscript.BlendingMode
import com.google.android.renderscript.Toolkit
import java.security.MessageDigest

class MaskedBitmapTransformation(
    private val source: BlendPipeline,
    val shaderQuality: Int,
    private val key: String,
    private val mask: Bitmap,
    private val transform: Matrix,
    // Size packed as width in the high 32 bits and height in the low 32 bits
    private val scale: Long,
    private val scaleX: Boolean,
    private val maskAsSourceImage: (String, Bitmap) -> Boolean,
    private val lock: Any
) : BitmapTransformation() {
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        return applyMask(pool, toTransform)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Glide keys cached results by this digest, so transformations with equal cacheKey bytes
        // share cached output.
        messageDigest.update(cacheKey)
    }

    /**
     * Serializes quality, key, the nine matrix entries as raw float bits, both halves of scale and
     * the flip flag; the bytes are computed once, on first use.
     */
    val cacheKey: ByteArray by lazy {
        okio.Buffer().apply {
            writeInt(shaderQuality)
            writeUtf8(key)
            val values = FloatArray(9)
            transform.getValues(values)
            values.forEach { writeInt(it.toBits()) }
            // Splits the packed size: 1080 wide by 1920 high is stored as (1080 shl 32) or 1920,
            // so 1080 is written first, then 1920.
            writeInt(scale.shr(32).toInt())
            writeInt((scale and 0xFFFFFFFF).toInt())
            writeByte(if (scaleX) 1 else 0)
        }.readByteArray()
    }

    /**
     * Presents the incoming bitmap as a source whose size is the packed scale rather than the
     * bitmap's own size.
     */
    class BitmapPicture(
        private val bitmap: Bitmap,
        private val scale: Long,
        private val scaleX: Boolean
    ) : BitmapSource {
        private var paint: Paint? = null

        override val width get() = scale.shr(32).toInt()

        override val height get() = (scale and 0xFFFFFFFF).toInt()

        override fun draw(canvas: Canvas, paint: Paint?) {
            // Mirrors horizontally around the center of the packed size before drawing.
            if (scaleX) {
                val w = scale.shr(32).toInt()
                val h = (scale and 0xFFFFFFFF).toInt()
                canvas.scale(-1F, 1F, w / 2F, h / 2F)
            }
            canvas.drawBitmap(bitmap, null, getRect(), paint)
        }

        /**
         * Reuses image when isMatch accepts it for the packed size; otherwise allocates a new
         * ARGB_8888 bitmap of that size.
         */
        override fun toBitmap(image: Bitmap?): Bitmap {
            val w = scale.shr(32).toInt()
            val h = (scale and 0xFFFFFFFF).toInt()
            val result = if (image == null || !isMatch(image, w, h))
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) else image

            draw(Canvas(result), getPaint())

            return result
        }

        override fun crop(region: Rect): Bitmap {
            // The region must lie inside the packed width and height, otherwise an
            // IllegalArgumentException is thrown.
            if (region.left < 0 ||
                region.top < 0 ||
                region.right > scale.shr(32).toInt() ||
                region.bottom > (scale and 0xFFFFFFFF).toInt()) {
                throw IllegalArgumentException("region $region is out of bounds")
            }

            val w = region.right - region.left
            val h = region.bottom - region.top
            val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val transform = Canvas(result)
            val paint = getPaint()
            // Shifts drawing so the region's top-left corner lands at the result's origin.
            transform.translate(-region.left.toFloat(), -region.top.toFloat())
            draw(transform, paint)

            return result
        }

        /**
         * Created on first use and cached, with anti-aliasing and bitmap filtering.
         */
        fun getPaint(): Paint = paint ?: Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).also { paint = it }

    }

    private fun applyMask(pool: BitmapPool, toTransform: Bitmap): Bitmap {
        val image = DefaultBitmap(mask)
        val contour = BitmapPicture(toTransform, scale, scaleX)
        val input = contour

        val event = PoissonMixEvent(
            shaderQuality,
            image,
            input,
            NoTransformableEvent.INSTANCE,
            TransformOptions(transform)
        )

        val image2 = try {
            // Transformations sharing lock run enableBackground and blendImages one at a time, so
            // another holder cannot interleave its own pair.
            synchronized(lock) {
                source.enableBackground()
                source.blendImages(event)
            }
        } catch (e: Exception) {
            // Any exception leaves the incoming bitmap as the result.
            return toTransform
        }

        val w = toTransform.width
        val h = toTransform.height
        val config = Bitmap.Config.ARGB_8888
        val newBitmap = pool.get(w, h, config)
        val canvas = Canvas(newBitmap)
        // Saved so the mirror and matrix can be dropped before the second drawing.
        canvas.save()
        val paint = contour.getPaint()
        if (scaleX) {
            canvas.scale(-1F, 1F, toTransform.width / 2F, toTransform.height / 2F)
        }
        val matrix = Matrix()
        transform.invert(matrix)
        // Ratio of the incoming width to the packed width, e.g. 540 / 1080 = 0.5, applied after
        // the inverse transform.
        val scale = toTransform.width / this.scale.shr(32).toInt().toFloat()
        matrix.postScale(scale, scale)
        canvas.concat(matrix)
        image2.draw(canvas, paint)
        // For the two output types handled here, their bitmap is put back in Glide's pool once
        // drawn.
        if (image2 is DefaultBitmap) {
            pool.put(image2.toBitmap())
        } else if (image2 is BitmapLayer2) {
            pool.put(image2.bitmap)
        }

        // DST_IN keeps newBitmap's pixels weighted by toTransform's alpha, writing into newBitmap.
        Toolkit.blend(BlendingMode.DST_IN, toTransform, newBitmap)

        // Restoring drops the mirror and matrix so they are applied once to originalBitmap; the
        // mask drawn there then trims newBitmap by its alpha too.
        if (maskAsSourceImage(key, mask)) {
            val originalBitmap = pool.get(toTransform.width, toTransform.height, config)
            canvas.restore()
            canvas.setBitmap(originalBitmap)
            if (scaleX) {
                canvas.scale(-1F, 1F, toTransform.width / 2F, toTransform.height / 2F)
            }
            canvas.concat(matrix)
            canvas.drawBitmap(mask, 0f, 0f, paint)
            Toolkit.blend(BlendingMode.DST_IN, originalBitmap, newBitmap)
            pool.put(originalBitmap)
        }

        // Asks the platform to prepare the bitmap for drawing before it is returned.
        newBitmap.prepareToDraw()
        return newBitmap
    }
}
