package unnamed

/**
 * Stands between the face-remodeling render task and the levels it reads: until a [provider] is
 * bound it answers that there are no faces and no levels, afterwards it hands every question on.
 */
class RenderGate(private var provider: LevelEventSource.LevelListener?) : LevelEventSource.LevelListener {

    fun bind(provider: LevelEventSource.LevelListener?) {
        this.provider = provider
    }

    fun isProviderInstalled(): Boolean = provider != null

    override fun isFixed(index: Int): Boolean = provider?.isFixed(index) ?: false

    override fun matchesLevel(level: Int, index: Float): Boolean = provider?.matchesLevel(level, index) ?: false

    override fun getCurrentIndex(): Int = provider?.getCurrentIndex() ?: 0

    override fun needsRefresh(): Boolean = provider?.needsRefresh() ?: false

    override fun forEachLevel(minLevel: Int, consumer: (Int, Float) -> Unit) {
        provider?.forEachLevel(minLevel, consumer)
    }

    override fun getValueForKey(key: Long): Float = provider?.getValueForKey(key) ?: 0f
}
