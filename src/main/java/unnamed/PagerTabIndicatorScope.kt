package unnamed

/** Receives the tab positions that the tab row measures, for the indicator to follow. */
interface PagerTabIndicatorScope {
    fun setTabPositions(list: List<TabPosition>)
}
