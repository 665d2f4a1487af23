package unnamed

/**
 * The help pages' animations and captions, by course type. The tree bundles no course animations
 * (they are not in its assets or settings), so no type has a page and the help screen closes.
 */
object CourseData {
    /** The animation addresses of the course [type], or null when the course has none. */
    @Suppress("UNUSED_PARAMETER")
    fun getCourseUrlList(type: Int): List<String>? = null

    /** The caption string ids of the course [type], or null when it has none. */
    @Suppress("UNUSED_PARAMETER")
    fun getCourseTextList(type: Int): List<Int>? = null
}
