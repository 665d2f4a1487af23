package unnamed

/** The states of a set of asset packs, keyed by pack name, as of [getTimestamp]. */
interface PackStates {
    fun getTimestamp(): Long

    fun getEntries(): Map<String, PackState>
}
