/*
 * Keeps a cutout key and a saved outline state so a renderer's mask can be put back later, and
 * swaps that state on each load. create() takes an id from the current image layer and snapshots
 * the renderer's outline state. load() snapshots the state showing now, applies the stored one on
 * the IO dispatcher, then keeps the snapshot, so each later load flips between the two. Nothing
 * happens while shape is null.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MaskTransitionLayer(
    key: String?,
    private var mask: OutlineRecord.State,
    val shape: StokeState?,
    val bounds: Rect
) : CutoutResult(key) {

    /**
     * Splits applying a mask into two steps: loadBitmap works on a copy of the owner's outline
     * record, and saveBitmap commits the bitmap and record from the last loadBitmap; calling
     * saveBitmap first passes a null bitmap and copies no record.
     */
    inner class MaskBitmapHolder(private val owner: CutoutRenderer) {
        private var bitmap: Bitmap? = null
        private var maskResult: OutlineRecord? = null
        /**
         * Returns null, leaving both fields unchanged, when shape is null.
         */
        suspend fun loadBitmap(): Bitmap? {
            return shape?.let {
                val newMask = CutoutResult.resolveBitmap(owner, owner.getImageLayer(), key)
                // 临时拷贝一个OutlineRecord进行蒙版加载
                val tmpRecord = owner.outlineRecord.copy()
                tmpRecord.restoreState(owner.logger, mask)
                LogUtils.d3("getDisplayBitmap" , "newMask:$newMask" , tmpRecord , mask)
                // 获取蒙版后的Bitmap
                bitmap = newMask
                maskResult = tmpRecord
                tmpRecord.exportBitmap(owner, newMask)
            }
        }

        fun saveBitmap() {
            shape?.let {
                owner.setBitmapAndName(key, bitmap)
                maskResult?.let {
                    it.also { owner.outlineRecord.copyFrom(it) }
                }
            }
        }
    }

    fun newBitmapHolder(owner:CutoutRenderer): MaskBitmapHolder {
        return MaskBitmapHolder(owner)
    }

    override suspend fun load(owner: CutoutRenderer) {
        shape?.let {
            val newKey = CutoutResult.getOrCreateId(owner, owner.getImageLayer())
            // Taken before applyMaskAsync overwrites the record.
            val currentState = owner.outlineRecord.saveState(owner.logger)
            applyMaskAsync(owner)
            // This must come after applyMaskAsync, which reads the old mask.
            mask = currentState
            remove(newKey)
            owner.invalidate()
        }
    }

    suspend fun applyMaskAsync(owner: CutoutRenderer) {
        withContext(Dispatchers.IO) {
            val bitmap = CutoutResult.resolveBitmap(owner, owner.getImageLayer(), key)
            owner.setBitmapAndName(key, bitmap)
            // The bitmap is set under key before the restored outline clips it.
            owner.outlineRecord.restoreState(owner.logger, mask)
            owner.outlineRecord.applyClip(owner)
            owner.notifyImageChanged()
        }
    }

    companion object {
        suspend fun create(
            owner: CutoutRenderer,
            shape: StokeState?,
            bounds: Rect
        ): MaskTransitionLayer {
            val maskKey = CutoutResult.getOrCreateId(owner, owner.getImageLayer())
            val currentState = owner.outlineRecord.saveState(owner.logger)
            LogUtils.d3("createOutlineTransition" , "maskKey:$maskKey" , currentState , shape, bounds)
            return MaskTransitionLayer(maskKey, currentState, shape, bounds)
        }
    }
}
