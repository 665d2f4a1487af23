/*
 * Replays one acne-removal step on an EliminateAcneProcessor. One direction switches the processor
 * to auto mode, and the other loads the bitmap cached under initialKey and sets it as the manual
 * mask. The reverse flag swaps which of load and put does which.
 */
package unnamed

import com.ralbenex.bodybeautify.controller.eliminateacne.EliminateAcneProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AcneStep(
    private val reverse: Boolean,
    // key the cached bitmap is looked up by; setKey only changes the reported key
    private var initialKey: String?
) : BaseItem() {

    private var key: String? = initialKey

    override fun remove(str: String?) {
        key = str
    }

    override fun getKey(): String? = key

    private suspend fun prepare(processor: EliminateAcneProcessor) {
        withContext(Dispatchers.Main) {
            processor.switchToAutoMode()
        }
    }

    private suspend fun render(processor: EliminateAcneProcessor) {
        // The bitmap loads on the caller's dispatcher, and only setManualMask is moved onto Main.
        val bitmap = processor.cacheModel.loadBitmap(initialKey)
        withContext(Dispatchers.Main) {
            processor.setManualMask(bitmap, initialKey)
        }
    }

    override suspend fun load(processor: EliminateAcneProcessor) {
        if (reverse) render(processor) else prepare(processor)
    }

    override suspend fun put(processor: EliminateAcneProcessor) {
        if (reverse) prepare(processor) else render(processor)
    }
}
