/*
 * Computes the size of a high-resolution render and produces its bitmap by walking a singly linked
 * chain of LayeredCache nodes taken from BeautifyOperateStack. measureHdSize only scales the
 * source size forward through the chain. renderBitmap marks each node loaded, scales the size
 * forward and then back, decodes the source at the resulting long edge, and runs the chain through
 * an OperateContext seeded with objects cached on the OrgDrawProxyView. The view's cacheMap is the
 * shared state, supplying the preview size, source, mask key and reusable GL helpers. Each log
 * call temporarily rewrites Logger3's emit offset and limit and then puts them back.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Paint
import android.util.Size
import androidx.compose.ui.unit.IntSize
import com.ralbenex.commont.source.ImageSource
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Executes high-resolution rendering using the beautification operate stack.
 *
 * Scales sizes through the operate nodes, decodes the source bitmap, runs it
 * through the chain and manages OffScreenGLSurfaceHelper instances.
 */
object HdRenderer {

    /**
     * Key under which setSource stores, and getSource reads, the ImageSource in the view's
     * cacheMap.
     */
    const val KEY_SOURCE = "src_source"
    /**
     * renderBitmap expects an android.util.Size under this key; if it is absent or of another
     * type, renderBitmap returns null.
     */
    const val KEY_PREVIEW_SIZE = "src_preview_size"
    const val KEY_MASK = "maskKey"

    /**
     * Returns null for a null source, a source with no size, or a caught exception or
     * OutOfMemoryError. Otherwise it returns the source size scaled through every chain node, or
     * the unscaled size when the stack links no operates.
     */
    suspend fun measureHdSize(source: ImageSource?): IntSize? {
        if (source == null) return null
        try {
            val topNode = BeautifyOperateStack.getInstance().linkOperates(true)
            val rawSize = source.size ?: return null
            val inputSize = rawSize.packSize()
            // The offset and limit are captured before the isActive check; these are the values
            // set around the log call.
            val logOffset = Logger3.emitState().emitOffset()
            val logLimit = Logger3.emitState().emitLimit()
            if (Logger3.emitState().isActive) {
                val savedOffset: Int
                val savedLimit: Int
                // Read under the emit-state lock so that the finally block can put back what was
                // current just before logging.
                synchronized(Logger3.emitState()) {
                    savedOffset = Logger3.emitState().emitOffset()
                    savedLimit = Logger3.emitState().emitLimit()
                }
                Logger3.emitState().setEmitAdvance(logOffset)
                Logger3.emitState().setEmitLimit(logLimit)
                try {
                    Logger3.e3("getHdSize", source, "inputSize:$inputSize")
                } finally {
                    synchronized(Logger3.emitState()) {
                        // The saved values are restored only while the offset and limit still
                        // equal the ones set for logging, so a change made meanwhile by another
                        // caller is kept.
                        if (Logger3.emitState().emitOffset() == logOffset && Logger3.emitState().emitLimit() == logLimit) {
                            Logger3.emitState().setEmitAdvance(savedOffset)
                            Logger3.emitState().setEmitLimit(savedLimit)
                        }
                    }
                }
            }
            if (topNode == null) {
                return inputSize
            }

            // The function suspends while the size is scaled on the IO dispatcher.
            return withContext(Dispatchers.IO) {
                val outputSize = computeOutputSize(inputSize, topNode)
                outputSize
            }
        } catch (e: Exception) {
            // Both exceptions and OutOfMemoryError are reported and then fall through to the null
            // return.
            AppFeatures.reportException(e)
        } catch (e: OutOfMemoryError) {
            AppFeatures.reportException(e)
        }
        return null
    }

    /**
     * Returns null when the chain, cached preview size, source size or decoded bitmap is missing.
     * After a reported exception or OutOfMemoryError, it falls back to the view's current drawable
     * converted to a bitmap.
     */
    suspend fun renderBitmap(proxyView: OrgDrawProxyView, source: ImageSource): Bitmap? {
        var rootNode: LayeredCache<*, *>? = null
        try {
            return withContext(Dispatchers.IO) {
                val topNode = BeautifyOperateStack.getInstance().linkOperates(true)
                    ?: return@withContext null
                // Held outside withContext so that the outer finally can clear the loaded flags
                // even if rendering throws.
                rootNode = topNode

                val previewSize = proxyView.cacheMap.get(KEY_PREVIEW_SIZE) as? Size
                    ?: return@withContext null
                val rawSize = source.size
                    ?: return@withContext null
                val inputSize = rawSize.packSize()

                // Forward pass: mark each node of the chain as loaded and scale the size through it
                var outputSize = inputSize
                for (node in topNode.ancestorsInclusive()) {
                    node.loaded = true
                    // Each node receives the previous node's output packed into a Long; for
                    // example, 4000x3000 becomes (4000 shl 32) or 3000.
                    outputSize = node.scaleTo(outputSize.packed())
                }

                // Backward pass: scale the size through the chain in reverse order
                var imageSize = outputSize
                for (node in topNode.ancestorsInclusive().toList().reversed()) {
                    // The reversed walk starts at the last node reached through next and ends at
                    // topNode, using scaleSize rather than scaleTo; the result decides the decode
                    // size.
                    imageSize = node.scaleSize(imageSize.packed())
                }
                val sizeLogOffset = Logger3.emitState().emitOffset()
                val sizeLogLimit = Logger3.emitState().emitLimit()
                if (Logger3.emitState().isActive) {
                    val sizeSavedOffset: Int
                    val sizeSavedLimit: Int
                    synchronized(Logger3.emitState()) {
                        sizeSavedOffset = Logger3.emitState().emitOffset()
                        sizeSavedLimit = Logger3.emitState().emitLimit()
                    }
                    Logger3.emitState().setEmitAdvance(sizeLogOffset)
                    Logger3.emitState().setEmitLimit(sizeLogLimit)
                    try {
                        Logger3.d3("getHdResult", "inputSize:$inputSize outputSize:$outputSize imageSize:$imageSize")
                    } finally {
                        synchronized(Logger3.emitState()) {
                            if (Logger3.emitState().emitOffset() == sizeLogOffset && Logger3.emitState().emitLimit() == sizeLogLimit) {
                                Logger3.emitState().setEmitAdvance(sizeSavedOffset)
                                Logger3.emitState().setEmitLimit(sizeSavedLimit)
                            }
                        }
                    }
                }

                // Only the longer edge is passed to decode; for example, an imageSize of 3000x4000
                // requests 4000.
                val longSize = imageSize.width.coerceAtLeast(imageSize.height)
                val bitmap = source.decode(longSize)
                    ?: return@withContext null

                // use closes the OperateContext when the block ends, whether it returns or throws.
                OperateContext(source, bitmap).use { session ->
                    session.setTargetSize(previewSize.width, previewSize.height)
                    // A GL helper and a face filter cached on the view are reused when present;
                    // either one may be null.
                    val glSurfaceHelper = proxyView.cacheMap.get(OffScreenGLSurfaceHelper::class.java.name)
                        as? OffScreenGLSurfaceHelper
                    val fuFilter = proxyView.cacheMap.get(FaceBeautyFilter2::class.java.name)
                        as? FaceBeautyFilter2
                    val helperLogOffset = Logger3.emitState().emitOffset()
                    val helperLogLimit = Logger3.emitState().emitLimit()
                    if (Logger3.emitState().isActive) {
                        val helperSavedOffset: Int
                        val helperSavedLimit: Int
                        synchronized(Logger3.emitState()) {
                            helperSavedOffset = Logger3.emitState().emitOffset()
                            helperSavedLimit = Logger3.emitState().emitLimit()
                        }
                        Logger3.emitState().setEmitAdvance(helperLogOffset)
                        Logger3.emitState().setEmitLimit(helperLogLimit)
                        try {
                            Logger3.d2("getHdResult", "offScreenGLSurfaceHelper=$glSurfaceHelper, gpuImageFuFilter=$fuFilter")
                        } finally {
                            synchronized(Logger3.emitState()) {
                                if (Logger3.emitState().emitOffset() == helperLogOffset && Logger3.emitState().emitLimit() == helperLogLimit) {
                                    Logger3.emitState().setEmitAdvance(helperSavedOffset)
                                    Logger3.emitState().setEmitLimit(helperSavedLimit)
                                }
                            }
                        }
                    }
                    // Both are registered in the session before dealWith, which is the only place
                    // the session is handed to the chain.
                    session.putByClass(glSurfaceHelper)
                    session.putByClass(fuFilter)

                    try {
                        // A canvas is borrowed from CanvasUtils2 while the chain runs and is
                        // handed back even if dealWith throws.
                        val canvas = CanvasUtils2.obtainCanvas()
                        try {
                            // Runs the chain from topNode against the session; the result is read
                            // afterwards from session.bitmap.
                            topNode.dealWith(session, true)
                        } finally {
                            CanvasUtils2.recycleCanvas(canvas)
                        }
                    } finally {
                        // A helper created by the chain itself is not shared, so it is destroyed here
                        if (glSurfaceHelper == null) {
                            val surfaceHelper = session.slots[OffScreenGLSurfaceHelper::class.java.name] as? OffScreenGLSurfaceHelper
                            if (surfaceHelper != null) {
                                val destroyLogOffset = Logger3.emitState().emitOffset()
                                val destroyLogLimit = Logger3.emitState().emitLimit()
                                if (Logger3.emitState().isActive) {
                                    val destroySavedOffset: Int
                                    val destroySavedLimit: Int
                                    synchronized(Logger3.emitState()) {
                                        destroySavedOffset = Logger3.emitState().emitOffset()
                                        destroySavedLimit = Logger3.emitState().emitLimit()
                                    }
                                    Logger3.emitState().setEmitAdvance(destroyLogOffset)
                                    Logger3.emitState().setEmitLimit(destroyLogLimit)
                                    try {
                                        Logger3.e3("getHdResult", "destroy glSurfaceHelper in DrawRenderCompat")
                                    } finally {
                                        synchronized(Logger3.emitState()) {
                                            if (Logger3.emitState().emitOffset() == destroyLogOffset && Logger3.emitState().emitLimit() == destroyLogLimit) {
                                                Logger3.emitState().setEmitAdvance(destroySavedOffset)
                                                Logger3.emitState().setEmitLimit(destroySavedLimit)
                                            }
                                        }
                                    }
                                }
                                surfaceHelper.destroy()
                            }
                        }
                    }

                    // This is the value of the use block, so the rendered bitmap, or null, is what
                    // withContext and renderBitmap return.
                    session.bitmap
                }
            }
        } catch (e: Exception) {
            AppFeatures.reportException(e)
        } catch (e: OutOfMemoryError) {
            AppFeatures.reportException(e)
        } finally {
            // Runs on every exit path and clears the loaded flag on each node of the chain;
            // rootNode is still null when no chain was obtained.
            rootNode?.ancestorsInclusive()?.forEach { it.loaded = false }
        }
        // Reached only after a caught exception or error, because every other path returns from
        // inside the try.
        return proxyView.getCurrentDrawable()?.toBitmap()
    }

    /**
     * Reads the key stored by setMaskKey; a value that is not a String reads as null.
     */
    fun getMaskKey(proxyView: OrgDrawProxyView): String? = proxyView.cacheMap.get(KEY_MASK) as? String

    fun getSource(proxyView: OrgDrawProxyView): ImageSource? = proxyView.cacheMap.get(KEY_SOURCE) as? ImageSource

    fun OrgDrawProxyView.extractBitmap(): Bitmap? = getCurrentDrawable()?.toBitmap()

    /**
     * Sets the drawable and its mask key in one call so that the two stay paired on the view.
     */
    fun OrgDrawProxyView.storeResultWithMask(drawable: ImageWrapper?, maskKey: String?) {
        setDrawable(drawable)
        setMaskKey(maskKey)
    }

    /**
     * The bitmap counterpart of storeResultWithMask, with the same pairing of image and mask key.
     */
    fun OrgDrawProxyView.storeBitmapWithMask(bitmap: Bitmap?, maskKey: String?) {
        setBitmap(bitmap)
        setMaskKey(maskKey)
    }

    fun OrgDrawProxyView.setMaskKey(value: String?) {
        // An empty key is stored as given; the cache holds no null, so a null key drops the entry
        // and getMaskKey reads null.
        if (value == null) cacheMap.remove(KEY_MASK) else cacheMap.put(1, KEY_MASK, value)
    }

    /**
     * A null source removes the cached entry instead of storing null.
     */
    fun OrgDrawProxyView.setSource(value: ImageSource?) {
        if (value == null) {
            removeCacheValue(KEY_SOURCE)
        } else {
            putCacheValueAlt(KEY_SOURCE, value)
        }
    }

    /**
     * Yields this node first, then each node reached through next, stopping when next is null.
     */
    private fun LayeredCache<*, *>.ancestorsInclusive(): Sequence<LayeredCache<*, *>> =
        generateSequence(this) { it.next }

    /**
     * Performs the same forward walk as renderBitmap's first loop but leaves the loaded flags
     * untouched.
     */
    private suspend fun computeOutputSize(inputSize: IntSize, topNode: LayeredCache<*, *>): IntSize {
        var current = inputSize
        for (node in topNode.ancestorsInclusive()) {
            current = node.scaleTo(current.packed())
        }
        return current
    }

    /**
     * A BitmapLayer returns its own bitmap directly; any other wrapper is drawn into a new
     * ARGB_8888 bitmap of its width and height.
     */
    fun ImageWrapper.toBitmap(): Bitmap {
        if (this is BitmapLayer) {
            return bitmap
        }
        val w = width
        val h = height
        val canvas = CanvasUtils2.obtainCanvas()
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        // save and restoreToCount undo any transform or clip that draw leaves on the pooled canvas
        // before it is recycled.
        val count = canvas.save()
        draw(canvas, null as Paint?)
        canvas.restoreToCount(count)
        CanvasUtils2.recycleCanvas(canvas)
        return bitmap
    }

    /** Width in the upper 32 bits, height in the lower: the packed form scaleTo/scaleSize read. */
    private fun IntSize.packed(): Long = (width.toLong() shl 32) or (height.toLong() and 0xffffffffL)

    /**
     * Copies width and height into a Compose IntSize, which packed later turns into the Long form.
     */
    private fun Size.packSize(): IntSize {
        return IntSize(width, height)
    }
}
