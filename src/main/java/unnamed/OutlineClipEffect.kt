/*
 * Applies and reverses an outline clip on a CutoutRenderer as an undoable result. createEffect
 * saves the outline state, bakes the current outline into an alpha mask and returns an effect
 * holding that state and a bitmap key. put and load both go through applyOutline, which picks a
 * one-shot applier: InvertingApplier re-bakes the outline, and CachingApplier restores the saved
 * outline and bitmap. Each applier does its work in applySuspend first and commits in apply on the
 * main thread. applyOutline then toggles visibleState and sets or flips
 * imageDrawProxy.isSrcInMode.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import androidx.compose.ui.graphics.toAndroidRect
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * entry is the outline state saved at creation. A blank key in it means no bitmap was stored, and
 * both the cache path and the alpha-mask conversion check for that.
 */
class OutlineClipEffect(key: String?, private var entry: OutlineRecord.State) : CutoutResult(key) {

    /**
     * Two-phase step: applyOutline always calls applySuspend before apply. Only apply runs inside
     * the main-thread context.
     */
    interface OutlineApplier {
        suspend fun applySuspend(host: CutoutRenderer)

        fun apply(host: CutoutRenderer)
    }

    override suspend fun put(host: CutoutRenderer) {
        applyOutline(host, false)
    }

    override suspend fun load(host: CutoutRenderer) {
        applyOutline(host, true)
    }


    /**
     * Returns a freshly erased, fully opaque ALPHA_8 mask when invert differs from visibleState,
     * and the cached ALPHA_8 bitmap when they match. For example, invert=true with visibleState
     * false yields the opaque mask.
     */
    fun createMask(host: CutoutRenderer, invert: Boolean): android.graphics.Bitmap {
        if (invert) {
            return if (!host.visibleState.value) {
                host.getDirtyBitmap(config = android.graphics.Bitmap.Config.ALPHA_8).apply {
                    eraseColor(0xFFFFFFFF.toInt())
                }
            } else {
                host.getCachedBitmap(config = android.graphics.Bitmap.Config.ALPHA_8)
            }
        } else {
            return if (host.visibleState.value) {
                host.getDirtyBitmap(config = android.graphics.Bitmap.Config.ALPHA_8).apply {
                    eraseColor(0xFFFFFFFF.toInt())
                }
            } else {
                host.getCachedBitmap(config = android.graphics.Bitmap.Config.ALPHA_8)
            }
        }
    }

    // Swaps the displayed mask and updates the inversion state on the main thread.
    private suspend fun applyOutline(host: CutoutRenderer, useCache: Boolean) {
        val currentBitmap = host.getBitmapWithConfig()
        // With no current bitmap there is nothing to re-clip, so only the createMask result is
        // shown and no applier runs.
        if (currentBitmap == null) {

            val dst = createMask(host, true)

            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                host.visibleState.value = !host.visibleState.value
                host.imageDrawProxy.isSrcInMode = true
                host.setImageBitmap(dst, true)
            }

            return
        } else {
            // When mode is 0, the displayed bitmap is left to the applier and isSrcInMode is
            // flipped. Any other mode ends with isSrcInMode forced to true and the bitmap re-set.
            var invert = host.mode == 0
            // load restores the saved outline and bitmap, while put re-bakes the current outline
            // into a mask.
            val op : OutlineApplier = if (useCache) {
                CachingApplier()
            } else {
                InvertingApplier(false)
            }

            op.applySuspend(host)
            if (invert) {
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    op.apply(host)
                    host.visibleState.value = !host.visibleState.value
                    host.imageDrawProxy.isSrcInMode = !host.imageDrawProxy.isSrcInMode
                    host.invalidate()
                }
                return
            } else {
                var resultBitmap: Bitmap = currentBitmap
                LogUtils2.e3("transition", host.imageDrawProxy.isSrcInMode)
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    op.apply(host)

                    // Re-reads the bitmap because op.apply may have replaced it, and falls back to
                    // the one read before.
                    resultBitmap = host.getBitmapWithConfig() ?: resultBitmap
                    // A src-in result becomes an alpha mask on the put path or when no bitmap was
                    // saved. On load with a saved bitmap, the restored image is shown as is.
                    if ((entry.hasBlankKey() || !useCache)) {
                        if (host.imageDrawProxy.isSrcInMode) {
                            resultBitmap = BitmapAlphaMask.INSTANCE.toAlphaMask(resultBitmap, host.bitmapPool)
                        }
                    }
                    host.visibleState.value = !host.visibleState.value
                    host.imageDrawProxy.isSrcInMode = true

                    host.setImageBitmap(resultBitmap, true)
                }
            }
        }
    }

    inner class InvertingApplier(val inverted: Boolean) : OutlineApplier {
        var applied = false
        override suspend fun applySuspend(host: CutoutRenderer) {
        }

        override fun apply(host: CutoutRenderer) {
            // The flag turns repeated apply calls into no-ops, so the outline is baked at most
            // once per applier.
            if (applied) return
            applied = true
            clearOutline(host, inverted)
        }
    }

    inner class CachingApplier : OutlineApplier {
        var outline: OutlineRecord? = null
        var bitmap: Bitmap? = null

        /**
         * applySuspend sets pending and the first committing apply clears it, so calling apply
         * before applySuspend does nothing.
         */
        var pending = false
        override fun apply(host: CutoutRenderer) {
            if (!entry.hasBlankKey()) {
                if (pending) {
                    pending = false
                    host.setBitmapAndName(key, bitmap)
                    outline?.let {
                        host.outlineRecord.copyFrom(it)
                        host.outlineRecord.applyClip(host)
                    }
                }
            }

        }

        override suspend fun applySuspend(host: CutoutRenderer) {
            if (pending) {
                return
            } else {
                pending = true
                if (!entry.hasBlankKey()) {
                    // Works on a copy so the host's live record stays unchanged until apply copies
                    // it back on the main thread.
                    outline = host.outlineRecord.copy().also {
                        it.restoreState(host.logger, entry)
                    }
                    bitmap = CutoutResult.resolveBitmap(host, host.getImageLayer(), key)
                }
            }
        }

    }

    companion object {
        suspend fun createEffect(host: CutoutRenderer): OutlineClipEffect {
            // Saves the outline before clearOutline clears the record, so the effect can restore
            // it later.
            val entry = host.outlineRecord.saveState(host.logger)

            val key = if (entry.hasBlankKey()) null else {
                CutoutResult.getOrCreateId(host, host.getImageLayer()).also {
                    clearOutline(host)
                    withContext(Dispatchers.Default) {
                        host.transformProxy.getCurrentRect()
                    }
                    host.invalidate()
                }
            }
            return OutlineClipEffect(key, entry = entry)
        }

        private fun clearOutline(host: CutoutRenderer, inverted: Boolean = false) {
            val record = host.outlineRecord
            // Incomplete records are left alone, with no bitmap or flag change.
            if (record.isIncomplete()) {
                return
            }
            var invert = host.imageDrawProxy.isSrcInMode
            run {
                LogUtils2.d3("clearOutline", inverted, invert)
                if (inverted) {
                    invert = !invert
                }
                // Because run is inline, these returns exit clearOutline itself, which skips the
                // flag flip and the record clear.
                val currentBitmap = host.getBitmapWithConfig() ?: return
                val clip = record.srcClipMask ?: return
                val src = RectF(record.contentRect.toAndroidRect())
                val dst = RectF(android.graphics.Rect().also { clip.getBounds(it) })
                val matrix = Matrix()
                // FILL scales each axis on its own. Mapping content 0,0,100,50 onto bounds
                // 10,10,210,110 gives scale 2 on both axes and offset 10,10.
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL)
                val result =
                    host.getCachedBitmap(config = android.graphics.Bitmap.Config.ALPHA_8)
                val paint = PaintHelper.newPaint()
                LogUtils2.d3("clearOutline", inverted, host.imageDrawProxy.isSrcInMode, invert)
                val canvas = CanvasUtils2.obtainCanvas()
                canvas.setBitmap(result)
                clip.draw(
                    canvas,
                    paint
                )
                // DST_IN keeps the drawn clip only where the mapped bitmap is opaque, and DST_OUT
                // keeps it only where the bitmap is transparent.
                if (host.imageDrawProxy.isSrcInMode) {
                    PaintCompat.setBlendMode(
                        paint,
                        BlendModeCompat.DST_IN
                    )
                } else {
                    PaintCompat.setBlendMode(
                        paint,
                        BlendModeCompat.DST_OUT
                    )
                }
                canvas.drawBitmap(currentBitmap, matrix, paint)
                PaintCompat.setBlendMode(paint, null)
                CanvasUtils2.recycleCanvas(canvas)
                // The flag flips only when isSrcInMode XOR inverted is false.
                if (!invert) {
                    host.imageDrawProxy.isSrcInMode = !host.imageDrawProxy.isSrcInMode
                }
                // After the new mask is shown, the record is cleared, reapplied and the transform
                // refreshed so the host no longer uses the old clip.
                host.setImageBitmap(result)
                record.clear()
                record.applyClip(host)
                host.updateTransform()
            }
        }
    }
}
