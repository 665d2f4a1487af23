package unnamed

import com.ralbenex.bodybeautify.controller.eliminateacne.EliminateAcneProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Swaps this step's cached overlay with the current one, so each call to erase toggles between the
 * two overlays.
 */
class AcneEraseStep(override var key: String?) : BaseEffectItem() {

    private var ready = false

    override suspend fun erase(controller: EliminateAcneProcessor) {
        // 缓存当前覆盖层，换入本步骤缓存的位图，并记录新的缓存键
        val key = controller.cacheModel.saveOverlay(controller.getManualOverlay(), controller.getOverlayState())
        val bitmap = controller.cacheModel.loadOverlay(this.key)
        withContext(Dispatchers.Main) {
            controller.setManualOverlay(bitmap, this@AcneEraseStep.key)
        }
        this.key = key
    }

    override suspend fun start(controller: EliminateAcneProcessor) {
        erase(controller)
    }

    override fun isActive(): Boolean {
        return ready
    }

}
