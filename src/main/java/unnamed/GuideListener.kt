package unnamed

/**
 * A part of the main screen that the guide and the screen's lifecycle pass through: each hook is
 * optional, so a part overrides only those it reacts to.
 */
interface GuideListener {
    /** The guide moved to another step. */
    fun onGuideChanged() {}

    /** The guide is shown over the screen. */
    fun onGuideShown() {}

    /** The screen stopped (went to the background). */
    fun onStop() {}

    /** The part's owner is done with it. */
    fun release() {}

    /** The part is dropped for good. */
    fun dispose() {}
}
