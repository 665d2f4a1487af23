package unnamed

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class KeyedTransition(key: String?) :
    FilterItemStateBase() {
    companion object {
        const val stabilityParams: Int = 8
    }

    override var key: String? = key
        private set

    override fun remove(key: String?) {
        this.key = key
    }

    override fun copy(): FilterItemStateBase {
        return KeyedTransition(key)
    }

    override suspend fun SkinToneTouchDrawProxy.applyTransition() {
        // Read the current key before overwriting it, so it can be kept for the swap back.
        val currentKey = ensureMaskKeyAsync()
        val savedLevel = Logger2.context().level()
        val savedFlags = Logger2.context().flags()
        if (Logger2.context().isEnabled()) {
            // Apply the captured level/flags for the log call, then restore the previous ones if nothing else changed them meanwhile.
            val previousLevel: Int
            val previousFlags: Int
            synchronized(Logger2.context()) {
                previousLevel = Logger2.context().level()
                previousFlags = Logger2.context().flags()
            }
            Logger2.context().setLevel(savedLevel)
            Logger2.context().setFlags(savedFlags)
            try {
                Logger2.debug(
                    "SkinToneMaskTransition",
                    "redo: currentKey=${currentKey}, key=${key}"
                )
            } finally {
                synchronized(Logger2.context()) {
                    if (Logger2.context().level() == savedLevel && Logger2.context().flags() == savedFlags) {
                        Logger2.context().setLevel(previousLevel)
                        Logger2.context().setFlags(previousFlags)
                    }
                }
            }
        }
        updateMaskKeyAsync(key)
        // Keeps the replaced key, so the next call swaps it back. Redo relies on this toggle.
        remove(currentKey)
    }

    override suspend fun SkinToneTouchDrawProxy.redo() {
        applyTransition()
    }

    /**
     * Hash and equality use only the mutable key. After remove(), an instance already in a hashed
     * collection is filed under its old key.
     */
    override fun hashCode(): Int {
        return key?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is KeyedTransition -> return false
            key != other.key -> return false
            else -> return true
        }
    }
}
