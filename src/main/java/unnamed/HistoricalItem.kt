package unnamed

/** One chip of the search history: a hot search or a recent record. */
interface HistoricalItem {
    val keyWorld: KeyWorld
}
