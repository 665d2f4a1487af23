/*
 * Tracks an image edit in two modes. In auto mode one composed bitmap is the result. In manual
 * mode a mask bitmap is layered over it: switching to manual snapshots the composed bitmap as the
 * base, then effect results and tagged masks go into the mask and redrawComposite repaints the
 * base from composed plus mask. Going back to auto drops the mask and base, possibly after a
 * provider answers, and a request counter discards stale answers. Most mutators return early in
 * the wrong mode: setBaseBitmap acts only in auto, setEffectLocked and onEffectResult only in
 * manual.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log

/**
 * When source is null, drawPreview draws nothing and buildComposite returns null.
 */
class EliminateAcneState(val source: Bitmap?) {
    private var composedBitmap: Bitmap? = source
    var baseBitmap: Bitmap? = source
        private set
    var manualMask: Bitmap? = null
        private set
    var tag: String? = null
        private set

    var erasing: Boolean = false
    var autoMode: Boolean = true
        private set

    var effectLocked: Boolean = false
        private set

    /**
     * Each setAutoMode call increments this, and a provider callback acts only if it still matches
     * the value captured for its own call.
     */
    private var autoModeRequest: Int = 0

    /**
     * Setting the current mode again does nothing beyond dropping a pending reset. With a provider,
     * the reset waits for its callback, so autoMode stays false until then.
     */
    fun setAutoMode(value: Boolean, switchState: BitmapProvider?) {
        val request = ++autoModeRequest
        if (autoMode == value) {
            return
        }
        if (value) {
            val override = switchState
            if (override != null) {
                override.requestBitmap { newState ->
                    if (request == autoModeRequest) {
                        resetWithBase(newState)
                    }
                }
                return
            }
            // Without a provider, auto mode returns at once and keeps showing the current composed
            // bitmap.
            resetWithBase(composedBitmap)
        } else {
            enterManualMode()
        }
    }

    fun setEffectLocked(locked: Boolean) {
        if (autoMode) {
            return
        }
        effectLocked = locked
    }

    fun setBaseBitmap(bitmap: Bitmap?) {
        if (!autoMode) {
            return
        }
        // A null bitmap is ignored, so the previous composed bitmap stays.
        if (bitmap != null) {
            composedBitmap = bitmap
        }
    }

    fun isManualMode(): Boolean = !autoMode

    fun onEffectResult(result: Bitmap?) {
        if (autoMode) {
            return
        }
        result ?: return
        // The result goes into the mask first, so the redraw that follows already includes it in
        // baseBitmap.
        applyManualEffectResult(result)
        redrawComposite()
    }

    /**
     * Draw order is the composed bitmap, then in manual mode the mask, then strokes sized to
     * source, so strokes end up on top.
     */
    fun drawPreview(canvas: Canvas, strokeRenderer: StrokeRenderer?) {
        if (source == null) {
            return
        }
        composedBitmap?.let { base ->
            with(BitmapUtils) { base.drawAtOrigin(canvas) }
        }
        if (isManualMode()) {
            manualMask?.let { mask ->
                with(BitmapUtils) { mask.drawAtOrigin(canvas) }
            }
            strokeRenderer?.draw(canvas, source.width, source.height)
        }
    }

    fun isReadyToCommit(): Boolean {
        return !autoMode && !effectLocked && !erasing
    }

    fun buildComposite(): Bitmap? {
        if (source == null) {
            return null
        }
        val base = composedBitmap ?: return null
        if (autoMode) {
            return base
        }
        // Manual mode always returns a new bitmap sized to the composed base, never the base or
        // mask object itself.
        val composed = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(composed)
        with(BitmapUtils) { base.drawAtOrigin(canvas) }
        manualMask?.let { mask ->
            with(BitmapUtils) { mask.drawAtOrigin(canvas) }
        }
        return composed
    }

    fun hasChanges(): Boolean {
        // Compared by reference: a different Bitmap object counts as a change even if its pixels
        // are identical.
        return composedBitmap != source || manualMask != null
    }

    fun resetWithBase(base: Bitmap?) {
        autoMode = true
        // A null base falls back to source, which may itself be null.
        composedBitmap = base ?: source
        baseBitmap = null
        manualMask = null
    }

    fun enterManualMode() {
        autoMode = false
        // The base is now the same object as composedBitmap, which is why redrawComposite copies
        // it before drawing.
        baseBitmap = composedBitmap
        manualMask = null
    }

    fun applyManualEffectResult(result: Bitmap) {
        if (result.isRecycled) {
            if (AppFeatures.isInitialized()) {
                ErrorReporter.report("EliminateAcneState applyManualEffectResult result is recycled")
            } else {
                Log.e("EliminateAcneState", "applyManualEffectResult result is recycled")
            }
            return
        }
        // A result whose size differs from the current mask gets a new empty mask, so earlier mask
        // content is dropped; a same-size result is drawn over what is there.
        val mask = ensureManualMask(result.width, result.height)
        drawInto(mask, result)
        // Drawing a result clears any tag set by setManualMaskWithTag.
        tag = null
    }

    fun drawInto(target: Bitmap, layer: Bitmap) {
        // A recycled layer is skipped and the target is left unchanged.
        if (layer.isRecycled) {
            return
        }
        val canvas = Canvas(target)
        with(BitmapUtils) { layer.drawAtOrigin(canvas) }
    }

    fun redrawComposite() {
        val base = baseBitmap ?: return
        // The output must not share pixels with the composed bitmap it is redrawn from
        val output = if (base === composedBitmap) {
            base.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            base
        }
        val canvas = Canvas(output)
        // Clearing matters when output is a base from an earlier redraw, whose old pixels would
        // otherwise remain under the new layers.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        composedBitmap?.let { base ->
            with(BitmapUtils) { base.drawAtOrigin(canvas) }
        }
        manualMask?.let { mask ->
            with(BitmapUtils) { mask.drawAtOrigin(canvas) }
        }
        // After the first redraw, baseBitmap is a separate copy, so later redraws paint into it in
        // place.
        baseBitmap = output
    }

    fun ensureManualMask(width: Int, height: Int): Bitmap {
        val existing = manualMask
        // Example: a 1080x1920 result reuses a 1080x1920 mask, while a 720x1280 result replaces
        // it.
        if (existing != null && existing.width == width && existing.height == height) {
            return existing
        }
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        manualMask = mask
        return mask
    }

    fun setManualMaskWithTag(bitmap: Bitmap?, tag: String?) {
        Logger.d("test_",bitmap,tag)
        // The bitmap is stored by reference, so a later ensureManualMask of the same size draws
        // into this same object.
        manualMask = bitmap
        this.tag = tag
        if (isManualMode()) {
            redrawComposite()
        }
    }

    /**
     * Hands the bitmap to show when auto mode comes back to the given callback, once it is ready.
     */
    fun interface BitmapProvider {
        fun requestBitmap(onResult: (Bitmap) -> Unit)
    }
}
