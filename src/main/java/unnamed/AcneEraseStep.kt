/*
 * Swaps the processor's manual overlay with a cached bitmap: each load caches the overlay on
 * screen, shows the bitmap stored under this step's key, and keeps the new cache key, so running
 * the step again swaps back.
 */
package unnamed

import com.ralbenex.bodybeautify.controller.eliminateacne.EliminateAcneProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AcneEraseStep(private var key: String?) : BaseEffectItem() {

    private var ready = false

    override suspend fun load(controller: EliminateAcneProcessor) {
        // 缓存当前覆盖层，换入本步骤缓存的位图，并记录新的缓存键
        val key = controller.cacheModel.storeBitmap(controller.getManualOverlay(), controller.getManualOverlayKey())
        val bitmap = controller.cacheModel.loadBitmap(this.key)
        withContext(Dispatchers.Main) {
            controller.setManualMask(bitmap, this@AcneEraseStep.key)
        }
        // The key is replaced only after the old one has loaded and labelled the mask, which keeps
        // the swap symmetric.
        this.key = key
    }

    override suspend fun put(controller: EliminateAcneProcessor) {
        load(controller)
    }

    override fun getKey(): String? = key

    override fun remove(key: String?) {
        this.key = key
    }

    override val isActive: Boolean
        get() = ready

}
