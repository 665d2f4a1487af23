/*
 * Swaps a skin-tone mask key between this object and a SkinToneTouchDrawProxy, so applying it
 * twice returns both to where they started. The key is the only state, and equality and hashing
 * depend on it alone. put writes the stored key into the proxy and keeps the key that was active
 * before it, while load simply runs put again.
 */
package unnamed

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class KeyedTransition(key: String?) :
    FilterItemStateBase() {
    companion object {
        const val stabilityParams: Int = 8
    }

    private var key: String? = key

    override fun getKey(): String? = key

    override fun remove(key: String?) {
        this.key = key
    }

    override fun copy(): FilterItemStateBase {
        return KeyedTransition(key)
    }

    override suspend fun put(t: SkinToneTouchDrawProxy) = with(t) {
        val currentKey = ensureMaskKey()
        // The level and offset are read before the enabled check and applied again around the log
        // call.
        val savedLevel = Logger3.context().level()
        val savedFlags = Logger3.context().offset()
        if (Logger3.context().isEnabled()) {
            // Apply the captured level/flags for the log call, then restore the previous ones if nothing else changed them meanwhile.
            val previousLevel: Int
            val previousFlags: Int
            synchronized(Logger3.context()) {
                previousLevel = Logger3.context().level()
                previousFlags = Logger3.context().offset()
            }
            Logger3.context().setLevel(savedLevel)
            Logger3.context().setOffset(savedFlags)
            try {
                LogUtils2.d(
                    "SkinToneMaskTransition",
                    "redo: currentKey=${currentKey}, key=${key}"
                )
            } finally {
                synchronized(Logger3.context()) {
                    // The earlier values are restored only if nothing changed level or offset
                    // during the log call, so a change made elsewhere in that time is kept.
                    if (Logger3.context().level() == savedLevel && Logger3.context().offset() == savedFlags) {
                        Logger3.context().setLevel(previousLevel)
                        Logger3.context().setOffset(previousFlags)
                    }
                }
            }
        }
        // Order matters: the proxy first takes the stored key, then the old active key is stored
        // here. For example, stored "A" with active "B" leaves the proxy on "A" and this object
        // holding "B".
        updateMaskKey(key)
        remove(currentKey)
    }

    override suspend fun load(t: SkinToneTouchDrawProxy) {
        put(t)
    }

    override fun hashCode(): Int {
        // A null key hashes to 0, and two instances with null keys are equal.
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
