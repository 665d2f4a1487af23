package unnamed

/**
 * The face mosaic page's analytics action: whether the page was opened from the search page, and
 * the share event that an export coming from the page reports.
 */
object ShareManager : ActionBase {
    override val actionName: String
        get() = "FaceMosaic"

    @Volatile
    var fromSearch: Boolean = false
        private set

    fun setFromSearch(fromSearch: Boolean) {
        this.fromSearch = fromSearch
    }

    /** Reports the share of an export that came from this page, with where the page was opened from. */
    fun perform() {
        trackAction("分享") { it.putBoolean("FromSearch", fromSearch) }
    }
}
