package unnamed

/** A changed level, named by its packed (layer, level) key as PackedKey builds it. */
data class LevelEntry(val key: Long) {

    companion object {
        @JvmStatic
        fun box(key: Long): LevelEntry = LevelEntry(key)

        @JvmStatic
        fun layerOf(key: Long): Int = (key shr 32).toInt()

        @JvmStatic
        fun levelOf(key: Long): Int = key.toInt()
    }
}
