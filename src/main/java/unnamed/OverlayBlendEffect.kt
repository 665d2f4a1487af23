/*
 * Caches a two-bitmap compositing step as a layer. blendBitmaps writes both bitmaps to the disk
 * cache and saves their keys, and onDealWith later reloads them by key. The second bitmap is
 * overlay-blended onto the working bitmap with GPUImage and replaces it; the first is then drawn
 * over the result with the given paint. The GPUImage and filter are kept in the context's slots,
 * so repeated calls on one context share them.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OverlayBlendEffect : LayeredCache<OverlayBlendEffect, OverlayBlendEffect.OverlayParams>() {
    override val maxSize: Int
        get() = 4500

    companion object {
        const val GPU_IMAGE_KEY = "GpuImage"
        const val OVERLAY_FILTER_KEY = "OverlayBlendFilter"
    }

    class OverlayParams(
        var firstKey: String? = null,
        var secondKey: String? = null
    ) : LayeredCache.ParcelCodec {
        /**
         * Reads in the same order writeToParcel writes: first key, then second key.
         */
        override suspend fun readFromParcel(parcel: Parcel) {
            firstKey = parcel.readString()
            secondKey = parcel.readString()
        }

        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeString(firstKey)
            parcel.writeString(secondKey)
        }
    }

    override fun newEntry(): OverlayParams {
        return OverlayParams()
    }

    private fun loadBitmap(key: String?): Bitmap? {
        // A missing or empty key means that layer is skipped.
        if (key.isNullOrEmpty()) return null
        return diskCache.getBitmap(key!!)
    }

    /**
     * Stored in context.slots so calls on the same context reuse one GPUImage; the cast expects
     * only a GPUImage under this key.
     */
    private fun getOrCreateGpuImage(context: OperateContext): GPUImage {
        val entry = context.slots[GPU_IMAGE_KEY]
        return if (entry != null) {
            entry as GPUImage
        } else {
            val newGpuImage = GPUImage(context.context)
            context.slots[GPU_IMAGE_KEY] = newGpuImage
            newGpuImage
        }
    }

    private fun getOrCreateOverlayFilter(context: OperateContext): GPUImageOverlayBlendFilter {
        val entry = context.slots[OVERLAY_FILTER_KEY]
        return if (entry != null) {
            entry as GPUImageOverlayBlendFilter
        } else {
            val newFilter = GPUImageOverlayBlendFilter()
            context.slots[OVERLAY_FILTER_KEY] = newFilter
            newFilter
        }
    }

    override suspend fun applySize(size: IntSize): IntSize {
        return size
    }

    override suspend fun fetchSize(size: IntSize): IntSize {
        return size
    }

    override suspend fun onDealWith(
        context: OperateContext,
        canvas: Canvas,
        paint: Paint,
        params: OverlayParams
    ) {

        // Passed the working bitmap's width and height so the filter's second input matches it.
        val blendImageBitmap = loadBitmap(params.secondKey)?.let {
            with(BitmapUtils) { it.resizeTo(context.bitmap.width, context.bitmap.height) }
        }
        Logger3.log("blend:${blendImageBitmap}")
        blendImageBitmap?.let {
            val gpuImage = getOrCreateGpuImage(context)
            val overlayFilter = getOrCreateOverlayFilter(context)

            overlayFilter.setBitmap(it)
            gpuImage.setImage(context.bitmap)

            gpuImage.setFilter(overlayFilter)

            // The previous bitmap is recycled only after both the canvas and the context point to
            // the filtered copy.
            val old = context.bitmap
            val result = gpuImage.bitmapWithFilterApplied
            canvas.setBitmap(result)
            context.setResult(result)
            old.recycle()

            // Releases the image and the filter's bitmap on the shared instances before the next
            // call reuses them.
            gpuImage.deleteImage()
            overlayFilter.recycleBitmap()
        }


        val overlayBitmap = loadBitmap(params.firstKey)
        Logger3.log("overlay:${overlayBitmap}")
        // Drawn after the blend, so it lands on the filtered bitmap; the null source rect
        // stretches the whole overlay across the full working bitmap.
        overlayBitmap?.let {
            canvas.drawBitmap(
                it,
                null,
                Rect(0, 0, context.bitmap.width, context.bitmap.height),
                paint
            )
            it.recycle()
        }
    }

    /**
     * A null bitmap stores nothing and yields a null key, which loadBitmap later treats as absent.
     */
    private fun saveBitmapToCache(saveBitmap: Bitmap?): String? {
        if (saveBitmap == null) return null
        val key = generateKey()
        diskCache.putBitmap(key, saveBitmap)
        return key
    }

    suspend fun blendBitmaps(overlay: Bitmap?, blend: Bitmap?): OverlayBlendEffect {
        withContext(Dispatchers.IO) {
            // The overlay goes in firstKey and the blend in secondKey, matching how onDealWith
            // reads them.
            saveValue(OverlayParams(saveBitmapToCache(overlay),
                saveBitmapToCache(blend)))
        }
        return this
    }
}
