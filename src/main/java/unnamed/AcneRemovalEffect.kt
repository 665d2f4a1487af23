package unnamed

import com.ralbenex.bodybeautify.controller.eliminateacne.EliminateAcneProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AcneRemovalEffect(private var strength: Float) : BaseEffectItem() {

    private var currentKey: String? = null

    private val enabledFlag = true

    override fun remove(key: String?) {
        currentKey = key
    }

    override fun getKey(): String? = currentKey

    override val isActive: Boolean
        get() = enabledFlag

    override suspend fun load(processor: EliminateAcneProcessor) {
        put(processor)
    }

    override suspend fun put(processor: EliminateAcneProcessor) {
        // 1. Save the processor's current value so the next call restores it
        val backupStrength = processor.autoIntensity

        // 2. Apply the stored value on the Main thread
        withContext(Dispatchers.Main) {
            processor.updateAutoIntensity(strength)
        }

        // Keeping the replaced value makes each call a swap. Two calls in a row leave the
        // processor at its original intensity.
        strength = backupStrength
    }
}
