/*
 * Copies a circular, soft-edged patch of an image from fromPoint to toPoint as one drawable
 * operation. Drawing happens in place on a mutable bitmap layer, and otherwise on a fresh copy,
 * which is returned. A gradient circle is painted at toPoint inside a bounded layer. The source is
 * then shifted by fromPoint and composited into it with input.srcInMode. Positions and radius are
 * in the coordinates of size.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.Size
import com.ralbenex.photoeraser.stack.ImageCacheManager

open class RadialGradientPatch(
    var key: String, val fromPoint: PointF, val toPoint: PointF,
    val radius: Float,
    val feather: Float,
    val size: Size,
) : Operation {
    override fun recycle() {
        ImageCacheManager.getInstance().removeCache(key)
    }

    override fun draw(input: PaintResources, source: ImageWrapper): ImageWrapper {
        var finalSource = source
        val canvas = CanvasUtils2.obtainCanvas()

        // Callers must use the returned wrapper, since it is the copy whenever the source could
        // not be drawn on directly.
        if (source is BitmapLayer && source.bitmap.isMutable) {
            canvas.setBitmap(source.bitmap)
        } else {
            LogUtils2.e2("test_", "copy")
            with(
                Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            ) {
                canvas.setBitmap(this)
                finalSource = ImageWrapper.fromBitmap(this)
                source.draw(canvas, null as Paint?)
            }
        }
        val paint = input.paint
        paint.color = Color.WHITE

        canvas.save()
        // This scale maps size coordinates onto the bitmap, and the inner scale is its inverse, so
        // only the offset and circle scale. For example, size 100 wide on a 200 wide source gives
        // scaleX 2.
        val sizeChanged = size.width != source.width || size.height != source.height
        if (sizeChanged) {
            val matrix = input.matrix
            val scaleX = source.width.toFloat() / size.width
            val scaleY = source.height.toFloat() / size.height
            matrix.setScale(scaleX, scaleY, 0f, 0f)
            canvas.concat(matrix)
        }

        var radialGradientOwner: GradientShaderBuilder? = null
        // One GradientShaderBuilder is shared through input.cache; if OWNER_KEY holds something
        // else, the mismatch is reported and a builder is made for this draw only.
        if (input.cache.containsKey(OWNER_KEY)) {
            val c = input.cache[OWNER_KEY]
            if (c is GradientShaderBuilder)
                radialGradientOwner = c
            else {
                val msg =
                    "key{$OWNER_KEY} 重复了！ 需要的的是 ${GradientShaderBuilder::class.java.canonicalName} ,发现的是 $c"
                AppFeatures.reportException(RuntimeException(msg))
                radialGradientOwner = GradientShaderBuilder(0f)
            }
        } else {
            radialGradientOwner = GradientShaderBuilder(0f)
            input.cache[OWNER_KEY] = radialGradientOwner
        }
        val radialGradient = radialGradientOwner!!.radius(radius)
            .feather(feather)
            .build()
        paint.shader = radialGradient
        canvas.translate(toPoint.x, toPoint.y)
        paint.style = Paint.Style.FILL

        // Centered on toPoint, the circle spans ±radius and the shifted source spans −fromPoint to
        // size − fromPoint, inset one pixel. The layer is their overlap and is skipped if empty.
        // For example, radius 50, fromPoint (20, 30) and size 100×100 give (−19, −29, 50, 50).
        val sl = -radius
        val st = -radius
        val sr = radius
        val sb = radius

        val dl = -fromPoint.x + 1
        val dt = -fromPoint.y + 1
        val dr = size.width - fromPoint.x - 1
        val db = size.height - fromPoint.y - 1
        if (!(dl >= sr || sl >= dr || dt >= sb || st >= db)) {
            val count = canvas.saveLayer(
                maxOf(dl, sl),
                maxOf(dt, st),
                minOf(dr, sr),
                minOf(db, sb),
                paint
            )

            canvas.drawCircle(0f, 0f, radius, paint)
            // Moving by −fromPoint puts the source's fromPoint exactly at toPoint for the
            // composite.
            canvas.translate(-fromPoint.x, -fromPoint.y)

            paint.shader = null
            paint.xfermode = input.srcInMode

            if (sizeChanged) {
                val destWidth = size.width
                val destHeight = size.height

                val scaleX = destWidth.toFloat() / source.width
                val scaleY = destHeight.toFloat() / source.height
                canvas.scale(scaleX, scaleY, 0f, 0f)
            }
            source.draw(canvas, paint)

            // The paint belongs to input, so its xfermode and shader are cleared before reuse.
            paint.xfermode = null
            canvas.restoreToCount(count)
        }


        paint.shader = null
        canvas.restore()
        CanvasUtils2.recycleCanvas(canvas)
        return finalSource
    }

    override suspend fun drawSuspend(input: PaintResources, src: ImageWrapper): ImageWrapper? {
        return super.drawSuspend(input, src)
    }

    fun getBitmap(): ImageWrapper? = CacheBitmapResolver.getCachedImage(ImageWrapper.Companion.INSTANCE, key)

    /**
     * Computes the same layer bounds as draw and calls block only when they are non-empty.
     */
    fun withClipBounds(block: (left: Float, top: Float, right: Float, bottom: Float) -> Unit) {
        val sl = -radius
        val st = -radius
        val sr = radius
        val sb = radius

        val dl = -fromPoint.x + 1
        val dt = -fromPoint.y + 1
        val dr = size.width - fromPoint.x - 1
        val db = size.height - fromPoint.y - 1
        if (!(dl >= sr || sl >= dr || dt >= sb || st >= db)) {
            block.invoke(
                maxOf(dl, sl),
                maxOf(dt, st),
                minOf(dr, sr),
                minOf(db, sb),
            )
        }
    }


    companion object {
        const val OWNER_KEY = "  RadialGradientOwner"

        fun create(
            key: String,
            fromPoint: PointF,
            toPoint: PointF,
            radius: Float,
            feather: Float,
            size: Size
        ): RadialGradientPatch {
            return RadialGradientPatch(key, fromPoint, toPoint, radius, feather, size)
        }
    }

    override fun toString(): String {
        return "PatchOperate(key='$key', fromPoint=$fromPoint, toPoint=$toPoint, radius=$radius, size=$size)"
    }
}
