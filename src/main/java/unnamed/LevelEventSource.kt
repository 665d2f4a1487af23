package unnamed

/**
 * The face-reshape levels as the renderer reads them: the listener answers what each level is,
 * pushed keys (packed layer and level) mark the levels changed since the last render, and the
 * size limit caps the size the renderer works at.
 */
class LevelEventSource(val listener: LevelListener) {

    interface LevelListener {
        fun isFixed(index: Int): Boolean

        fun matchesLevel(level: Int, index: Float): Boolean

        fun getCurrentIndex(): Int

        fun needsRefresh(): Boolean

        fun forEachLevel(minLevel: Int, consumer: (Int, Float) -> Unit)

        fun getValueForKey(key: Long): Float
    }

    /** Changed keys in the order pushed; a key pushed again keeps its first place. */
    private val changedKeys = LinkedHashSet<Long>()

    var sizeLimit: PixelSize? = null
        private set

    @Synchronized
    fun push(key: Long) {
        changedKeys.add(key)
    }

    fun setSizeLimit(limit: PixelSize) {
        sizeLimit = limit
    }
}
