package unnamed

/** Remembers whether the face mosaic page was opened from the search page. */
object ShareManager {
    @Volatile
    var fromSearch: Boolean = false
        private set

    fun setFromSearch(fromSearch: Boolean) {
        this.fromSearch = fromSearch
    }
}
