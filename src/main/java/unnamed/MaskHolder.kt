/*
 * Snapshots a fitter's bitmap and source key when it is built. The holder can then draw that
 * snapshot, put it back into a fitter, or save it as a keyed step through BodyStackManager.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MaskHolder(fitter: AbstractImageFitter) {
    private val mask = fitter.getBitmap()
    private val maskKey: String? = fitter.getSourceKey()
    /**
     * Tests equality with the bitmap the fitter holds now, not with the bitmap captured at
     * construction.
     */
    fun matchesSource(fitter: AbstractImageFitter) = mask == fitter.getBitmap()
    fun drawMask(fitter: AbstractImageFitter?, canvas: Canvas, paint: Paint) {
        // A null fitter draws nothing. With no snapshot bitmap, the fitter's own source is drawn,
        // and its source-only flag is forced on and then restored to its earlier value.
        if (mask != null)
            fitter?.drawBitmap(canvas, mask!!, paint)
        else {
            if (fitter != null) {
                val t = fitter.isSourceOnly()
                fitter.setSourceOnly(true)
                fitter.draw(canvas, paint)
                fitter.setSourceOnly(t)
            }
        }
    }

    fun getMask(): Bitmap? {
        return this.mask
    }

    fun getMaskKey(): String? {
        return this.maskKey
    }

    fun pushMask(fitter: AbstractImageFitter) {
        fitter.setBitmapWithName(mask, maskKey)
    }

    /**
     * Runs on the IO dispatcher. It resolves the snapshot bitmap and key into an image key,
     * records it as the current step, and returns the manager's output.
     */
    suspend fun saveMask(): BodyOutput? = withContext(Dispatchers.IO) {
        val manager = BodyStackManager.getInstance()
        manager.setStep(KeyedState(manager.resolveImageKey(getMask(), getMaskKey())))
        manager.getOutput()
    }


    override fun toString(): String {
        val maskValue = mask
        val key = maskKey
        return "MaskState(mask=$maskValue, maskKey=$key)"
    }
}
