/*
 * Applies replacement steps to an image by drawing a shape from drawProxy, then a replacement
 * picture, into a shared result bitmap. Each step keeps its working objects in the PaintResources
 * cache: a canvas with its result bitmap, a blur filter cache and a reusable replacement layer.
 * When buildParams filled the cache, it also holds a reference size and a BlendPipeline. The
 * replacement is either a plain copy of the input or, when a pipeline is present and type is not
 * -1, a Poisson-blended bitmap, and drawReplacement composites these two cases under different
 * clipping. applyChain runs a list of steps in order over one cache, then recycles the replacement
 * layer and clears the cache.
 */
package com.ralbenex.photoeraser.controller.replacement

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Xfermode
import android.util.Size
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.IntSize
import unnamed.AppFeatures
import unnamed.BitmapLayer
import unnamed.BlendPipeline
import unnamed.BlurFilterCache
import unnamed.CanvasBitmapPainter
import unnamed.CanvasUtils2
import unnamed.DataHolder
import unnamed.Config.DefaultDispatcher
import unnamed.ImageSource2
import unnamed.ImageWrapper
import unnamed.LogUtils2
import unnamed.MaskedBitmapRenderer
import unnamed.NoTransformableEvent
import unnamed.PaintResources
import unnamed.PoissonMixEvent
import unnamed.PoissonResult
import unnamed.RectPainter
import unnamed.ReplacementData
import unnamed.SizeUtils

/**
 * One replacement step. type is either -1 for a plain copy or the mixedMode passed to Poisson
 * blending. drawProxy supplies the shape, the transform matrix and the blurred drawing. holderData
 * is exposed through DataHolder.
 */
class ReplacementBitmapOperate(
    key: String,
    val type: Int,
    val drawProxy: ReplacementOverlay.ReplacementBean,
    private var holderData: ReplacementData? = null,
) : ImageSource2(key), DataHolder {

    override fun getData(): ReplacementData? = holderData

    override fun setData(replacementData: ReplacementData?) {
        holderData = replacementData
    }



    /**
     * Draws this step into the cached result bitmap and returns that bitmap. It falls back to the
     * input only when the cache holds no ImageWrapper under the result key. The whole draw sits
     * inside saveLayer, so the transfer mode set in drawReplacement composites within this step's
     * own layer before it is merged back.
     */
    suspend fun process(resources: PaintResources, image: ImageWrapper): ImageWrapper {
        //获取或创建缓存canvas
        val canvas = getOrCreateCanvas(resources, image)
        //此paint 是 resources 复用的，千万不要保留！
        val paint = resources.paint

        val layerhandle = canvas.saveLayer(null, paint)

        // Present when resources came from buildParams; when it is absent, drawing happens at the
        // image's own scale with no resize.
        val size = resources.cache[KEY_SIZE] as? IntSize

        val mixed = Ref<Boolean>()

        if (size == null) {
            val replacement = computeReplacement(image, resources, mixed)

            drawReplacement(
                canvas = canvas,
                mixed = mixed.value ?: false,
                imageWrapper = replacement,
                paint = paint,
                blurFilterCache = getBlurFactory(resources),
                xfermode = resources.srcInMode
            )

        } else {
            //scaling margin (最初的 尺寸 => 现在的尺寸)
            val scaleX = image.width.toFloat() / size.width
            val scaleY = image.height.toFloat() / size.height

            // Example: an image of 2000x1500 with a size of 1000x750 gives scale 2 on both axes,
            // so the replacement resized to 1000x750 below covers the whole image. The save point
            // keeps this scale from reaching later steps that reuse the same cached canvas.
            val savepoint = canvas.save()
            canvas.scale(scaleX, scaleY, 0f, 0f)

            try {
                val replacement = computeReplacement(image, resources, mixed)

                drawReplacement(
                    canvas = canvas,
                    mixed = mixed.value ?: false,
                    imageWrapper = RectPainter.resize(replacement, size.width, size.height),
                    paint = paint,
                    blurFilterCache = getBlurFactory(resources),
                    xfermode = resources.srcInMode
                )
            } catch (e: Throwable) {
                // Restores before rethrowing so that a failed step does not leave the shared
                // canvas scaled.
                canvas.restoreToCount(savepoint)
                throw e
            }

            canvas.restoreToCount(savepoint)
        }

        canvas.restoreToCount(layerhandle)


        // The literal matches KEY_RESULT, the slot that getOrCreateCanvas fills with the canvas's
        // bitmap.
        return resources.cache["result"] as? ImageWrapper ?: image
    }

    /**
     * Draws drawProxy's filled shape with resetAlpha set, using the shared blur cache.
     * drawReplacement calls this before setting resources.srcInMode, so the shape is drawn with
     * the paint's normal mode and the replacement after it uses that transfer mode.
     */
    fun drawWithBlur(
        canvas: Canvas,
        paint: Paint,
        blurFilterCache: BlurFilterCache,
    ) {
        drawProxy.draw(
            canvas = canvas,
            paint = paint,
            filterCache = blurFilterCache,
            resetAlpha = true,
            isStroke = false
        )
    }

    /**
     * Both branches end by clearing the paint's xfermode, because the paint belongs to resources
     * and later steps reuse it.
     */
    fun drawReplacement(
        canvas: Canvas,
        mixed: Boolean,
        imageWrapper: ImageWrapper,
        paint: Paint,
        blurFilterCache: BlurFilterCache,
        xfermode: Xfermode,
    ) {
        // A mixed image is drawn as is, without drawProxy's matrix or any clip.
        if (mixed) {
            //如果是泊松融合后的新图片，由于图片已经是stroke 区域了
            drawWithBlur(canvas, paint, blurFilterCache = blurFilterCache)
            //以 SRC 形式绘制新图片即可。
            paint.xfermode = xfermode
            imageWrapper.draw(canvas, paint)

        } else {

            // Outline of the replacement after drawProxy's transform. Clipping to it and to the
            // untransformed replacement bounds limits drawing to where the moved replacement and
            // those bounds overlap.
            val path = Path()

            path.addRect(
                0f,
                0f,
                imageWrapper.width.toFloat(),
                imageWrapper.height.toFloat(),
                Path.Direction.CW
            );

            path.transform(drawProxy.transformMatrix)

            // Paired with the restore below so the clips do not stay on the shared canvas.
            canvas.save()

            canvas.clipRect(
                0,
                0,
                imageWrapper.width,
                imageWrapper.height
            )

            canvas.clipPath(path)
            drawWithBlur(canvas, paint, blurFilterCache = blurFilterCache)
            paint.xfermode = xfermode
            imageWrapper.drawWithMatrix(canvas, drawProxy.transformMatrix, paint)
            canvas.restore()
        }
        paint.xfermode = null
    }

    /**
     * Returns the blur cache stored under KEY_BLUR_FACTORY, creating and storing one on first use.
     * If the key holds something else, including null, the mismatch is reported and a fresh cache
     * is returned without being stored, so each later call reports again.
     */
    fun getBlurFactory(resources: PaintResources): BlurFilterCache {
        val value = resources.cache[KEY_BLUR_FACTORY]
        if (!resources.cache.containsKey(KEY_BLUR_FACTORY)) {
            val blurFilterCache = BlurFilterCache()
            resources.cache[KEY_BLUR_FACTORY] = blurFilterCache
            return blurFilterCache
        } else {
            if (value is BlurFilterCache) {
                return value
            } else {
                AppFeatures.reportException(
                    RuntimeException(
                        "key{$KEY_BLUR_FACTORY} 重复了！ 需要的的是 ${BlurFilterCache::class.java.canonicalName} " +
                                ",发现的是 $value"
                    )
                )
            }
        }
        return BlurFilterCache()
    }

    /**
     * On first use, creates a canvas whose bitmap is a copy of the image drawn with
     * resources.paint. It stores that bitmap as the result and the canvas for later steps. If the
     * key holds another type, the mismatch is reported and a new canvas and copy are made. That
     * canvas is not stored, but its bitmap replaces the cached result.
     */
    fun getOrCreateCanvas(resources: PaintResources, image: ImageWrapper): Canvas {
        val value: Any? = resources.cache[KEY_CANVAS]
        if (!resources.cache.containsKey(KEY_CANVAS)) {
            val canvas = Canvas()
            resources.cache[KEY_RESULT] = drawIntoBitmap(canvas, image, resources.paint)
            resources.cache[KEY_CANVAS] = canvas
            return canvas
        } else {
            if (value is Canvas) {
                return value
            } else {
                AppFeatures.reportException(
                    RuntimeException(
                        "key{$KEY_CANVAS} 重复了！ 需要的的是 ${Canvas::class.java.canonicalName} " +
                                ",发现的是 $value"
                    )
                )
            }
        }
        val canvas = Canvas()
        resources.cache[KEY_RESULT] = drawIntoBitmap(canvas, image, resources.paint)
        return canvas
    }

    /**
     * Null when the cache has no pipeline, which makes computeReplacement fall back to a plain
     * copy.
     */
    fun getPoissonMixed(resources: PaintResources): BlendPipeline? {

        return resources.cache[KEY_POISSON_MIXED] as? BlendPipeline
    }

    /**
     * Returns a layer holding a fresh copy of image and reuses the cached layer's bitmap across
     * calls. In applyChain, later steps receive the result bitmap that the cached canvas draws
     * into, so this copy gives drawReplacement a separate bitmap to read from.
     */
    fun getOrCreateReplacement(
        resources: PaintResources,
        image: ImageWrapper,
    ): BitmapLayer {

        val value: Any? = resources.cache[KEY_REPLACEMENT]
        val cacheKey = if (!resources.cache.containsKey(KEY_REPLACEMENT)) {
            val bitmap = Bitmap.createBitmap(
                image.width,
                image.height,
                Bitmap.Config.ARGB_8888
            )
            BitmapLayer(bitmap).apply {
                resources.cache[KEY_REPLACEMENT] = this
            }
        } else {
            if (value is BitmapLayer) {
                value
            } else {
                AppFeatures.reportException(
                    RuntimeException(
                        "key{$KEY_REPLACEMENT} 重复了！ 需要的的是 ${BitmapLayer::class.java.canonicalName} " +
                                ",发现的是 $value"
                    )
                )
                // Used for this call only and not cached.
                val bitmap = Bitmap.createBitmap(
                    image.width,
                    image.height,
                    Bitmap.Config.ARGB_8888
                )
                BitmapLayer(bitmap)
            }
        }

        // 清空图层位图后重新绘制原图
        val layerBitmap = cacheKey.getBitmap()
        val canvas = CanvasUtils2.obtainCanvas()
        if (layerBitmap != null) {
            canvas.setBitmap(layerBitmap)
        }
        // CLEAR ignores the colour and empties every pixel, so the reused bitmap keeps nothing
        // from an earlier call.
        canvas.drawColor(
            Color.WHITE,
            PorterDuff.Mode.CLEAR
        )
        image.draw(canvas, null as Paint?)
        CanvasUtils2.recycleCanvas(canvas)

        return cacheKey
    }

    /**
     * Resets mixed to false and sets it to true only when blending yields a masked bitmap. Every
     * fallback returns an image that drawReplacement treats as unmixed: a plain copy when type is
     * -1 or there is no pipeline, and the unchanged input when blending throws or masking returns
     * null.
     */
    suspend fun computeReplacement(
        image: ImageWrapper,
        resources: PaintResources,
        mixed: Ref<Boolean>,
    ): ImageWrapper {

        LogUtils2.trace("getReplacementDrawProxy", type)
        mixed.value = false
        if (type == -1) {
            return getOrCreateReplacement(resources, image)
        }

        val pipeline = getPoissonMixed(resources)
        if (pipeline == null) {
            //没有泊松融合结果
            return getOrCreateReplacement(resources, image)
        }

        val size = resources.cache[KEY_SIZE] as? IntSize ?: IntSize(image.width, image.height)

        val targetSize: Size = SizeUtils.fitSize(image.width, image.height, DefaultDispatcher.originalSize())
        // Only the width ratio is used, for both axes. Example: a size 1000 wide and a targetSize
        // 2000 wide give scale 2, which maps drawProxy from size coordinates to targetSize
        // coordinates.
        val scale = targetSize.width.toFloat() / size.width

        val matrix = Matrix().also {
            it.postScale(scale, scale)
        }

        val targetProxy = drawProxy.transform(matrix)

        // Background for blending: the whole input stretched into targetSize.
        val maskSource = CanvasBitmapPainter(
            targetSize.width,
            targetSize.height,
            drawBlock = { outCanvas: Canvas, outPaint: Paint? ->
                image.drawInRect(
                    outCanvas,
                    null,
                    Rect(
                        0,
                        0,
                        targetSize.width,
                        targetSize.height
                    ),
                    outPaint
                )
            }
        )

        // Foreground: the input resized to size, paired with the scaled drawProxy and carrying
        // that proxy's layer transform.
        val painter = RectPainter.resize(image, size.width, size.height)

        val proxy = ReplacementBitmapProxy(painter, targetProxy)

        val poissonMixEvent = PoissonMixEvent(
            mixedMode = type,

            backgroundBitmap = maskSource,
            foregroundBitmap = proxy,
            backgroundTransformableEvent = NoTransformableEvent.INSTANCE,
            foregroundTransformableEvent = proxy.getLayerTransform()
        )

        pipeline.enableBackground()
        val result = try {
            PoissonResult(
                key = poissonMixEvent,

                result = pipeline.blendImages(poissonMixEvent)
            )
        } catch (e: Exception) {
            // A failed blend returns the input unchanged, with mixed still false.
            return image
        }

        // renderMasked yields a bitmap and a rect, which are wrapped as a painter of targetSize; a
        // null result falls back to the input.
        return MaskedBitmapRenderer.renderMasked(result, null)?.let { (bitmap, rect) ->
            mixed.value = true
            RectPainter(
                BitmapLayer(bitmap),
                targetSize.width,
                targetSize.height,
                rect
            )
        } ?: image
    }

    override fun toString(): String {
        return "ReplacementBitmapOperate(data=${getData()} , key=$key)"
    }

    /** A bitmap of image's size, set on canvas with image drawn into it. */
    private fun drawIntoBitmap(canvas: Canvas, image: ImageWrapper, paint: Paint): ImageWrapper {
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        image.draw(canvas, paint)
        return BitmapLayer(bitmap)
    }

    /**
     * Keys into PaintResources.cache shared by every step of one chain. Each getter above reports
     * an error when its key holds another type.
     */
    companion object {

        const val KEY_SIZE = "sizeKey"

        const val KEY_CANVAS = "canvas"

        const val KEY_RESULT = "result"

        const val KEY_BLUR_FACTORY = "blurFactory"

        const val KEY_REPLACEMENT = "replacement"

        const val KEY_POISSON_MIXED = "poissonMixed"

        /**
         * Always sets the size key, so steps run through applyChain take the scaled path in
         * process.
         */
        fun buildParams(
            context: Context,
            width: Int,
            height: Int,
            pipeline: BlendPipeline,
        ): PaintResources {
            return PaintResources(context).apply {
                cache[KEY_SIZE] = IntSize(width, height)
                cache[KEY_POISSON_MIXED] = pipeline
            }
        }

        /**
         * Runs the steps in iteration order over one shared cache. The first step creates the
         * canvas and result bitmap from element, and each later step receives the previous output
         * and draws onto the same canvas. With no actions, element is returned and nothing is
         * cached.
         */
        suspend fun applyChain(
            context: Context,
            width: Int,
            height: Int,
            element: ImageWrapper,
            pipeline: BlendPipeline,
            actions: Iterable<ReplacementBitmapOperate>,
        ): ImageWrapper {

            var output = element

            val params =
                buildParams(
                    context = context,
                    width = width,
                    height = height,
                    pipeline = pipeline
                )

            for (layer in actions) {
                output = layer.process(params, output)
            }

            (params.cache[KEY_REPLACEMENT] as? ImageWrapper)?.recycle()

            // The replacement layer was recycled just above. The result bitmap is left alone
            // because it is returned, and clearing removes every cached entry so that params keeps
            // none of them.
            params.cache.clear()

            return output
        }
    }
}
