package unnamed

/** Told when the face adjustment has to be refreshed (no face left to adjust, or a loaded empty session). */
interface RefreshListener {
    fun onRefresh()
}
