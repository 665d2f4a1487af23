package unnamed

/** Gives each effect bundle path a fixed node key for the engine, the same key each time. */
class EffectRegistry2 private constructor() {
    private val keys = HashMap<String, Int>()

    @Synchronized
    fun getNodeKey(bundlePath: String): Int = keys.getOrPut(bundlePath) { keys.size + 1 }

    companion object {
        private val shared by lazy { EffectRegistry2() }

        @JvmStatic
        fun getInstance(): EffectRegistry2 = shared
    }
}
