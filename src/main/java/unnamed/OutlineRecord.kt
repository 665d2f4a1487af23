/*
 * Keeps an outline bitmap, a clip-mask bitmap and the content rectangle they cover, and composites
 * them with a CutoutRenderer's original image. drawOutline builds or patches this state from a
 * source bitmap and its mask. It then uses drawMasked to hand the renderer a merged alpha mask.
 * applyClip and exportBitmap draw the original through the clip mask scaled into contentRect, put
 * the outline behind it, and may apply a user mask. Both fall back to the unclipped original when
 * either proxy is null, the same test isIncomplete makes. saveState and restoreState move the two
 * bitmaps through a BitmapCache under string keys held by each proxy, doing cache I/O on
 * Dispatchers.IO.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntRect
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class OutlineRecord {
    var outlineDrawProxy: GenerationCachedString? = null
    var srcClipMask: GenerationCachedString? = null

    /**
     * Rectangle in mask coordinates that the stored bitmaps cover; IntRect.Zero is empty, and
     * drawOutline then takes the whole mask as the bounds.
     */
    var contentRect: IntRect = IntRect.Zero

    /**
     * Replaces the renderer's current layer with a new bitmap holding the clipped original plus
     * outline; returns with nothing changed when there is no original or the current layer is not
     * a BitmapLayer.
     */
    fun applyClip(renderer: CutoutRenderer) {
        val original = renderer.originalProxy ?: return
        val current = renderer.imageDrawProxy.layer
        val cbl = current as? BitmapLayer ?: return

        val outline = this.outlineDrawProxy
        val srcClip = this.srcClipMask
        val boundsFromLib = this.contentRect

        // Missing either proxy puts the original layer back, so a partly built record never clips.
        if (outline == null || srcClip == null) {
            // 没有 outline 信息时，退化成“不裁剪”
            renderer.imageDrawProxy.layer = original
            return
        }

        val dstBitmap = renderer.getCachedBitmap(
            config = Bitmap.Config.ARGB_8888
        )

        val paint = PaintHelper.newPaint()

        val boundsRect = boundsFromLib.toRectF()
        val bitmapRect = RectF(0f, 0f, dstBitmap.width.toFloat(), dstBitmap.height.toFloat())
        // Example: with a 1000x800 bitmap and contentRect (100,50,600,450), FILL scales by 0.5 on
        // both axes and shifts by (100,50).
        val matrix = Matrix()
        // maps the whole bitmap onto the content bounds
        matrix.setRectToRect(bitmapRect, boundsRect, Matrix.ScaleToFit.FILL)

        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(dstBitmap)
        val saveCount = canvas.save()
        canvas.concat(matrix)
        try {
            // Anti-aliasing is off for the clip so mask edges keep their exact alpha, then on for
            // the image. SRC_IN scales the original by the clip's alpha, so a clip alpha of 128
            // leaves the original at about half its alpha.
            paint.isAntiAlias = false
            srcClip.draw(canvas, paint)
            // 使用 srcClipMask 裁剪原图
            paint.isAntiAlias = true
            PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_IN)
            original.draw(canvas, paint)
        } finally {
            // Restoring before the outline is drawn means the outline uses the bitmap's own
            // coordinates, not the contentRect scaling applied to the clip and the original.
            canvas.restoreToCount(saveCount)
        }
        PaintCompat.setBlendMode(paint, BlendModeCompat.DST_OVER)
        outline.draw(canvas, paint)
        PaintCompat.setBlendMode(paint, null)
        CanvasPool.recycleCanvas(canvas)

        val originalBitmap = cbl.bitmap
        renderer.imageDrawProxy.layer = BitmapLayer(dstBitmap)
        // The replaced bitmap goes back to the pool only if it is mutable and is not the original
        // layer's bitmap, which originalProxy still refers to.
        if (originalBitmap.isMutable && originalBitmap !== (original as? BitmapLayer)?.bitmap) {
            renderer.bitmapPool.put(originalBitmap)
        }
    }

    // Renders the clipped content with its outline, optionally masked by maskBitmap
    fun exportBitmap(renderer: CutoutRenderer, maskBitmap: Bitmap?): Bitmap? {
        // Without an original there is nothing to export; otherwise the result is drawn into a
        // cached ARGB_8888 bitmap.
        val original = renderer.originalProxy ?: return null

        val outline = this.outlineDrawProxy
        val srcClip = this.srcClipMask
        val bounds = this.contentRect

        val resultBitmap = renderer.getCachedBitmap(
            config = Bitmap.Config.ARGB_8888
        )
        val paint = PaintHelper.newPaint()

        if (outline != null && srcClip != null) {
            val boundsRect = bounds.toRectF()
            val bitmapRect = RectF(0f, 0f, resultBitmap.width.toFloat(), resultBitmap.height.toFloat())
            val matrix = Matrix()
            matrix.setRectToRect(bitmapRect, boundsRect, Matrix.ScaleToFit.FILL)

            val canvas = CanvasPool.obtainCanvas()
            canvas.setBitmap(resultBitmap)
            canvas.save()
            canvas.concat(matrix)
            srcClip.draw(canvas, paint)
            PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_IN)
            original.draw(canvas, paint)
            canvas.restore()
            // As in applyClip, DST_OVER places the outline behind the clipped content.
            PaintCompat.setBlendMode(paint, BlendModeCompat.DST_OVER)
            outline.draw(canvas, paint)
            PaintCompat.setBlendMode(paint, null)
            // In src-in mode DST_IN keeps content only where the mask has alpha. Otherwise DST_OUT
            // erases content where the mask has alpha, so the same mask bitmap can mean keep or
            // remove.
            if (maskBitmap != null) {
                if (renderer.imageDrawProxy.isSrcInMode) {
                    PaintCompat.setBlendMode(paint, BlendModeCompat.DST_IN)
                } else {
                    PaintCompat.setBlendMode(paint, BlendModeCompat.DST_OUT)
                }
                BitmapDrawer.draw(maskBitmap, canvas, paint)
            }
            CanvasPool.recycleCanvas(canvas)
            return resultBitmap
        }

        // With neither clip data nor a mask, the original BitmapLayer's bitmap object itself is
        // returned. The result is null when the original is another layer type.
        if (maskBitmap == null) {
            return (original as? BitmapLayer)?.bitmap
        }

        // Without clip data the mask is applied straight to the unscaled original.
        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(resultBitmap)
        original.draw(canvas, paint)
        if (renderer.imageDrawProxy.isSrcInMode) {
            PaintCompat.setBlendMode(paint, BlendModeCompat.DST_IN)
        } else {
            PaintCompat.setBlendMode(paint, BlendModeCompat.DST_OUT)
        }
        BitmapDrawer.draw(maskBitmap, canvas, paint)
        CanvasPool.recycleCanvas(canvas)
        return resultBitmap
    }

    /**
     * Builds an ALPHA_8 mask from the transformed paint bitmap and the user bitmap together, and
     * installs it as the renderer's image bitmap. The caller's paint gets its anti-alias setting
     * back but leaves with no blend mode and no color filter.
     */
    fun drawMasked(
        renderer: CutoutRenderer,
        paintBitmapTmp: Bitmap,
        userBitmap: Bitmap,
        bitmapMatrix: Matrix,
        paint: Paint
    ) {
        val oldAntiAlias = paint.isAntiAlias
        paint.isAntiAlias = false
        PaintCompat.setBlendMode(paint, null)
        val userBitmapMaskTmp = renderer.getCachedBitmap(config = Bitmap.Config.ALPHA_8)
        val canvasTmp = CanvasPool.obtainCanvas()
        userBitmapMaskTmp?.let { canvasTmp.setBitmap(it) }
        // Both draws use the white-with-alpha filter and default source-over blending. Example: a
        // mask alpha of 200 under a user alpha of 100 gives 100 + 200·(1 − 100/255) ≈ 222.
        paint.colorFilter = createMaskColorFilter()
        canvasTmp.drawBitmap(paintBitmapTmp, bitmapMatrix, paint)
        canvasTmp.drawBitmap(userBitmap, 0f, 0f, paint)
        paint.colorFilter = null
        CanvasPool.recycleCanvas(canvasTmp)

        paint.isAntiAlias = oldAntiAlias

        // refresh mask
        renderer.setImageBitmap(userBitmapMaskTmp)
    }

    fun clear() {
        outlineDrawProxy = null
        srcClipMask = null
        contentRect = IntRect.Zero
    }

    /**
     * Returns null for a null proxy and the stored key when one exists. Otherwise it writes the
     * bitmap to the cache under a fresh UUID and records the key only after the write returns, so
     * a throwing write leaves no key set.
     */
    private suspend fun ensureKey(proxy: GenerationCachedString?, cache: BitmapCache): String? {
        if (proxy == null) return null

        var key = proxy.getCachedValue()
        if (!key.isNullOrBlank()) return key

        key = UUID.randomUUID().toString()
        val bitmap = proxy.bitmap
        withContext(Dispatchers.IO) {
            cache.saveBitmap(key, bitmap)
        }

        proxy.setCachedValue(key)

        return key
    }

    /**
     * A null or blank key yields null, so restoreState drops the current proxy; a proxy already
     * holding the key is reused without reading the cache.
     */
    private suspend fun loadProxy(
        cache: BitmapCache,
        proxy: GenerationCachedString?,
        key: String?
    ): GenerationCachedString? {
        val key = key ?: return null
        if (key.isBlank()) return null

        if (proxy != null && proxy.getCachedValue() == key) return proxy

        val bitmap = withContext(Dispatchers.IO) {
            cache.loadBitmap(key)
        } ?: return null
        // An existing proxy is updated in place, so any record sharing it through copy or copyFrom
        // also sees the loaded bitmap.
        if (proxy != null) {
            proxy.updateBitmap(bitmap, key, false)
            return proxy
        }

        return GenerationCachedString(bitmap, key)
    }

    /**
     * Keys come back null for absent proxies, which State.hasBlankKey reports.
     */
    suspend fun saveState(cache: BitmapCache): State {
        val srcKey = ensureKey(outlineDrawProxy, cache)
        val clipKey = ensureKey(srcClipMask, cache)
        return State(srcKey, clipKey, contentRect)
    }

    /**
     * Loads the outline, then the clip, one after the other; contentRect is taken from the state
     * even when a load yields null.
     */
    suspend fun restoreState(cache: BitmapCache, state: OutlineRecord.State) {
        outlineDrawProxy = loadProxy(cache, outlineDrawProxy, state.outlineKey)
        srcClipMask = loadProxy(cache, srcClipMask, state.srcClipMaskKey)
        contentRect = state.contentRect
    }

    data class State(
        val outlineKey: String?,
        val srcClipMaskKey: String?,
        val contentRect: IntRect
    ) {
        /**
         * True when restoring would leave a proxy null, since loadProxy turns a null or blank key
         * into null.
         */
        fun hasBlankKey(): Boolean {
            return outlineKey.isNullOrBlank() || srcClipMaskKey.isNullOrBlank()
        }
    }

    /**
     * True in exactly the case where applyClip and exportBitmap skip clipping.
     */
    fun isIncomplete(): Boolean = outlineDrawProxy == null || srcClipMask == null

    /**
     * Shallow: both records then refer to the same proxy objects, so updateBitmap calls made
     * through one, as drawOutline makes, show in the other.
     */
    fun copy(): OutlineRecord {
        return OutlineRecord().also {
            it.outlineDrawProxy = outlineDrawProxy
            it.srcClipMask = srcClipMask
            it.contentRect = contentRect
        }
    }

    fun copyFrom(dp: OutlineRecord) {
        outlineDrawProxy = dp.outlineDrawProxy
        srcClipMask = dp.srcClipMask
        contentRect = dp.contentRect
    }

    /**
     * Member extension, so it is usable only with an OutlineRecord in scope.
     */
    fun IntRect.toRectF(): RectF {
        return RectF(
            left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()
        )
    }

    /**
     * Folds a new source bitmap and its mask into the record. The first call stores them directly.
     * Later calls patch the outline and narrow the clip mask. Both paths end by giving the
     * renderer a merged mask through drawMasked.
     */
    fun drawOutline(
        renderer: CutoutRenderer,
        sourceBitmap: Bitmap,
        srcToMaskMatrix: Matrix,
    ) {
        val paint = PaintHelper.newPaint()
        paint.isAntiAlias = false
        var sourceMaskBitmap = renderer.getBitmapWithConfig(
            config = Bitmap.Config.ALPHA_8
        )
        if (sourceMaskBitmap == null) {
            // initialize mask
            sourceMaskBitmap = renderer.getDirtyBitmap(config = Bitmap.Config.ALPHA_8)
            // White has alpha 255, so a fresh mask keeps every pixel.
            sourceMaskBitmap.eraseColor(Color.White.toArgb())
            renderer.imageDrawProxy.isSrcInMode = true
            renderer.setImageBitmap(sourceMaskBitmap)
        } else if (!renderer.imageDrawProxy.isSrcInMode) {
            // switch the existing mask into edit mode
            sourceMaskBitmap = BitmapConverter.convert(sourceMaskBitmap, renderer.bitmapPool)
            renderer.imageDrawProxy.isSrcInMode = true
            renderer.setImageBitmap(sourceMaskBitmap)
        }

        val width = sourceMaskBitmap.width
        val height = sourceMaskBitmap.height

        // every operation is in mask coordinate
        val oldOutlineDrawProxy = outlineDrawProxy
        val oldSourceClipMaskTmp = srcClipMask
        val oldContentRect = contentRect
        // Example: an empty contentRect, a 1000x800 mask and a matrix scaling by 0.5 give
        // (0,0,500,400); a mapped edge outside the mask, such as a left of -20, clamps to 0.
        val updateBounds = oldContentRect.toRectF()
        if (updateBounds.isEmpty) {
            updateBounds.set(0f, 0f, width.toFloat(), height.toFloat())
        }
        srcToMaskMatrix.mapRect(updateBounds)
        val left = updateBounds.left.roundToInt().coerceIn(0, width)
        val top = updateBounds.top.roundToInt().coerceIn(0, height)
        val right = updateBounds.right.roundToInt().coerceIn(0, width)
        val bottom = updateBounds.bottom.roundToInt().coerceIn(0, height)
        val updateRect = IntRect(left, top, right, bottom)
        if (oldOutlineDrawProxy != null && oldSourceClipMaskTmp != null) {
            val outlineDrawBitmapTmp = renderer.getCachedBitmap(
                config = Bitmap.Config.ARGB_8888
            )
            val tmpCanvas = CanvasPool.obtainCanvas()
            outlineDrawBitmapTmp?.let { tmpCanvas.setBitmap(it) }
            // The mask drawn first supplies the alpha for SRC_IN, so the old outline survives only
            // where the new mask has coverage; sourceBitmap then fills in behind it under
            // DST_OVER.
            tmpCanvas.drawBitmap(sourceMaskBitmap, srcToMaskMatrix, paint)

            // make a patch
            PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_IN)
            oldOutlineDrawProxy.drawWithMatrix(tmpCanvas, srcToMaskMatrix, paint)
            PaintCompat.setBlendMode(paint, BlendModeCompat.DST_OVER)
            tmpCanvas.drawBitmap(sourceBitmap, 0f, 0f, paint)
            PaintCompat.setBlendMode(paint, null)

            CanvasPool.recycleCanvas(tmpCanvas)
            val oldOutlineDrawBitmap = oldOutlineDrawProxy.bitmap
            // The proxy gets its new bitmap before the old one enters the pool, so it never holds
            // a pooled bitmap.
            oldOutlineDrawProxy.updateBitmap(outlineDrawBitmapTmp, null, false)

            renderer.bitmapPool.put(oldOutlineDrawBitmap)

            val newSrcClipBitmap = renderer.getCachedBitmap(
                config = Bitmap.Config.ALPHA_8
            )

            // make a new inverted mask, do not update bitmap
            val invertedMaskBitmap = renderer.getCachedBitmap(
                config = Bitmap.Config.ALPHA_8
            )
            val tmpCanvas2 = CanvasPool.obtainCanvas()
            invertedMaskBitmap?.let { tmpCanvas2.setBitmap(it) }
            val matrix2 = Matrix()
            val dstRect2 = RectF(0f, 0f, width.toFloat(), height.toFloat())
            // With an empty old contentRect, matrix2 stays the identity.
            val srcRect2 = oldContentRect.toRectF()
            if (!srcRect2.isEmpty) {
                matrix2.setRectToRect(srcRect2, dstRect2, Matrix.ScaleToFit.FILL)
            }
            // Leaves RGB unchanged and maps alpha a to 255 − a: 255 becomes 0, 0 becomes 255, 100
            // becomes 155.
            paint.colorFilter = ColorMatrixColorFilter(
                floatArrayOf(
                    1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, -1.0f, 255f
                )
            )
            tmpCanvas2.drawBitmap(sourceMaskBitmap, matrix2, paint)
            paint.colorFilter = null
            CanvasPool.recycleCanvas(tmpCanvas2)

            // cut the inverted mask out of the previous clip mask
            val tmpCanvas3 = CanvasPool.obtainCanvas()
            newSrcClipBitmap?.let { tmpCanvas3.setBitmap(it) }
            val matrix3 = Matrix()
            val dstRect3 = RectF(0f, 0f, width.toFloat(), height.toFloat())
            val srcRect3 = oldContentRect.toRectF()
            if (!srcRect3.isEmpty) {
                matrix3.setRectToRect(srcRect3, dstRect3, Matrix.ScaleToFit.FILL)
            }
            BitmapDrawer.draw(oldSourceClipMaskTmp.bitmap, tmpCanvas3, paint)

            PaintCompat.setBlendMode(paint, BlendModeCompat.DST_OUT)
            // DST_OUT scales the old clip by one minus the inverted alpha, which equals mask
            // alpha/255. Where the mask is 0 the clip becomes 0, and where it is 255 the clip is
            // kept, so the clip can only shrink.
            tmpCanvas3.drawBitmap(invertedMaskBitmap, 0f, 0f, paint)
            PaintCompat.setBlendMode(paint, null)
            CanvasPool.recycleCanvas(tmpCanvas3)

            // The inverted mask is only a temporary and goes straight back to the pool.
            renderer.bitmapPool.put(invertedMaskBitmap)

            val oldSourceClipTmp = oldSourceClipMaskTmp.bitmap
            oldSourceClipMaskTmp.updateBitmap(newSrcClipBitmap, null, false)

            renderer.bitmapPool.put(oldSourceClipTmp)

            // update contentBounds
            contentRect = updateRect

            // draw masked
            drawMasked(
                renderer,
                sourceMaskBitmap,
                sourceBitmap,
                srcToMaskMatrix,
                paint
            )
        } else {
            outlineDrawProxy = GenerationCachedString(sourceBitmap, null)
            // The clip gets its own mutable copy of the mask, so later drawing into the renderer's
            // mask bitmap does not alter it; a null result from copy throws here.
            srcClipMask = GenerationCachedString(sourceMaskBitmap.copy(Bitmap.Config.ALPHA_8, true)!!, null)
            contentRect = updateRect

            drawMasked(
                renderer,
                sourceMaskBitmap,
                sourceBitmap,
                srcToMaskMatrix,
                paint
            )
        }
    }

    override fun toString(): String {
        return "OutlineRecord(outlineDrawProxy=$outlineDrawProxy, srcClipMask=$srcClipMask, contentRect=$contentRect)"
    }

    // Paints what is drawn into the mask white with its own alpha, so painted pixels count as kept.
    private fun createMaskColorFilter() = ColorMatrixColorFilter(
        floatArrayOf(
            0f, 0f, 0f, 0f, 255f,
            0f, 0f, 0f, 0f, 255f,
            0f, 0f, 0f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f,
        )
    )
}
