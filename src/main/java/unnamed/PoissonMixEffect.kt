/*
 * Blends a circular patch taken around fromPoint into toPoint using a BlendPipeline, working on a
 * copy of the image at the working size. The blended bitmap is then composited onto the
 * full-resolution output through a feathered radial mask centred on toPoint. The steps run in
 * order: scale, build the PoissonMixEvent, blend, render the result with its bounds, and draw it
 * masked. resources.cache keeps the pipeline and the gradient builder across calls, and
 * resources.paint is changed here and reset before returning. If blending throws or yields a
 * recycled bitmap, the input image is returned unchanged.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.util.Size
import kotlin.math.max
import kotlin.math.min

/**
 * fromPoint, toPoint, radius, feather and size come from RadialGradientPatch, and size is the
 * working space in which the points and the radius are measured.
 */
class PoissonMixEffect(
    key: String,
    val mixCount: Int,
    fromPoint: PointF,
    toPoint: PointF,
    radius: Float,
    feather: Float,
    size: Size
) : RadialGradientPatch(key, fromPoint, toPoint, radius, feather, size) {

    override suspend fun drawSuspend(resources: PaintResources, image: ImageWrapper): ImageWrapper? {

        // The same Matrix instance goes to both PatchBitmapProxy.create and applyTransform.
        val matrix = Matrix()
        // For example, a 2000x1500 image with size 1000x750 is halved here, while an image already
        // at the working size is used as is.
        val scaledImage = scaleTo(image, size.width, size.height)

        val canvasWrapper = CanvasWrapper(
            width = size.width,
            height = size.height,
            drawBlock = { _: CanvasWrapper, canvas: Canvas, paint: Paint? ->
                scaledImage.draw(canvas, paint)
            }
        )
        val patchProxy = PatchBitmapProxy.create(
            scaledImage,
            radius,
            fromPoint,
            matrix,
        )
        val building = PoissonMixEvent(
            mixCount,
            canvasWrapper,
            patchProxy,
            NoTransformableEvent.INSTANCE,
            patchProxy.applyTransform(toPoint, matrix)
        )

        // Reuse the pipeline cached under TAG; a foreign value under that key is reported and replaced locally.
        val cache = resources.cache
        val pipeline: BlendPipeline
        // Only the missing case writes to the cache, so a wrong-typed entry stays in place and is
        // reported again on every call.
        if (cache.containsKey(TAG)) {
            val cached = cache[TAG]
            pipeline = if (cached is BlendPipeline) {
                cached
            } else {
                reportException(
                    RuntimeException(
                        "key{PoissonMix} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f " +
                            BlendPipeline::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + cached
                    )
                )
                BlendPipeline()
            }
        } else {
            pipeline = BlendPipeline()
            cache[TAG] = pipeline
        }
        pipeline.enableBackground()

        // Any exception from blending leaves the input image untouched and returns it.
        val poissonResult = try {
            PoissonResult(
                building, pipeline.blendImages(building)
            )
        } catch (e: Exception) {
            return image
        }

        val result = poissonResult.renderWithBounds()
            ?: return image

        val (resBitmap: Bitmap, bounds: Rect) = result

        val canvas = Canvas()
        val paint = resources.paint
        // The bitmap returned by drawIntoBitmap on this canvas is what the method returns, and all
        // drawing below goes through the same canvas.
        val output = with(CanvasUtils2) { canvas.drawIntoBitmap(image, paint) }

        canvas.save()

        // This maps working-size coordinates to image pixels; with the 2000x1500 over 1000x750
        // example the factor is 2 on each axis, so toPoint and radius double in the output.
        canvas.scale(
            image.width.toFloat() / size.width,
            image.height.toFloat() / size.height
        )
        paint.color = Color.WHITE

        val gradientBuilder: GradientShaderBuilder
        // This follows the same cache rule as the pipeline, and the key is matched exactly as
        // written, leading spaces included.
        if (cache.containsKey("  RadialGradientOwner")) {
            val cached = cache["  RadialGradientOwner"]
            gradientBuilder = if (cached is GradientShaderBuilder) {
                cached
            } else {
                reportException(
                    RuntimeException(
                        "key{  RadialGradientOwner} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f " +
                            GradientShaderBuilder::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + cached
                    )
                )
                GradientShaderBuilder(0f)
            }
        } else {
            gradientBuilder = GradientShaderBuilder(0f)
            cache["  RadialGradientOwner"] = gradientBuilder
        }

        // The feathered radial shader drawn in the circle becomes the mask for the blended bitmap.
        paint.shader = gradientBuilder.withRadius(radius)
            .withFeather(feather)
            .build()

        // After this shift, the circle drawn at the origin lands on toPoint.
        canvas.translate(
            toPoint.x,
            toPoint.y
        )

        paint.style = Paint.Style.FILL

        Logger3.logError("PoissonMixOperate", image.width, image.height, size)

        val minBound = -radius
        val maxBound = radius

        // The layer spans [-radius, radius] around the origin, cut to the offsets that keep
        // fromPoint one pixel inside the working area; if either axis is empty, nothing is
        // composited. Example: width 100, fromPoint.x 10 and radius 20 give left max(-9, -20) = -9
        // and right min(89, 20) = 20.
        if (1f - fromPoint.x < maxBound &&
            minBound < size.width - fromPoint.x - 1f &&
            1f - fromPoint.y < maxBound &&
            minBound < size.height - fromPoint.y - 1f
        ) {

            val targetLeft = max(
                1f - fromPoint.x,
                minBound
            )
            val targetTop = max(
                1f - fromPoint.y,
                minBound
            )
            val targetRight = min(
                size.width - fromPoint.x - 1f,
                maxBound
            )
            val targetBottom = min(
                size.height - fromPoint.y - 1f,
                maxBound
            )

            // The offscreen layer makes the mode below combine the blended bitmap only with the
            // circle drawn here, and restoreToCount merges the result into output.
            val id = canvas.saveLayer(
                targetLeft,
                targetTop,
                targetRight,
                targetBottom,
                paint
            )

            canvas.drawCircle(
                0f,
                0f,
                radius,
                paint
            )
            // This returns to working-size coordinates, which are the space the bounds from
            // renderWithBounds are given in.
            canvas.translate(
                -toPoint.x,
                -toPoint.y
            )

            // Clearing the shader lets the bitmap draw its own pixels, and the mode from
            // resources.srcInMode composites it against the circle mask in the layer.
            paint.shader = null
            paint.xfermode = resources.srcInMode

            canvas.scale(
                size.width.toFloat() / size.width,
                size.height.toFloat() / size.height
            )

            canvas.drawBitmap(
                resBitmap,
                null,
                bounds,
                paint
            )
            // resources.paint is shared, so its mode and shader are reset before leaving.
            paint.xfermode = null

            canvas.restoreToCount(id)
        }

        paint.shader = null
        // This undoes the scale and translate made after the earlier save.
        canvas.restore()

        return output

    }

    /** The blended region as a bitmap and where it goes in size space; null when it is gone. */
    private fun PoissonResult.renderWithBounds(): Pair<Bitmap, Rect>? {
        val source = result
        // A BitmapLayer2 hands back its own bitmap without conversion, while other results go
        // through toBitmap.
        val bitmap = if (source is BitmapLayer2) source.bitmap else source.toBitmap()
        return if (bitmap.isRecycled) null else bitmap to source.getRect()
    }

    /** [image] at [width] x [height]: itself when it has that size, else a scaled copy. */
    private fun scaleTo(image: ImageWrapper, width: Int, height: Int): ImageWrapper {
        // Callers may get the very same instance back, not a copy.
        if (image.width == width && image.height == height) return image
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The whole source rectangle is stretched onto the whole target, so the aspect ratio
        // follows width and height.
        image.drawInRect(Canvas(out), Rect(0, 0, image.width, image.height), Rect(0, 0, width, height), null)
        return ImageWrapper.fromBitmap(out)
    }

    companion object {

        /**
         * This is the key under which the shared BlendPipeline is stored in resources.cache.
         */
        const val TAG = "PoissonMix"

        fun create(
            key: String,
            mixCount: Int,
            fromPoint: PointF,
            toPoint: PointF,
            radius: Float,
            feather: Float,
            size: Size
        ): PoissonMixEffect = PoissonMixEffect(
            key,
            mixCount,
            fromPoint,
            toPoint,
            radius,
            feather,
            size
        )

    }

}
