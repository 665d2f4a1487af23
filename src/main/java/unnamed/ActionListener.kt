package unnamed

/**
 * What a full-page photo-fix tool (the background tool) answers besides its controller: its entry
 * in the edit list, its screen mode (fullscreen, slide back, swipe), whether it may confirm, and
 * the colour the palette sets on it.
 */
interface ActionListener {
    fun getStateHolder(): EditItem

    fun onHide()

    fun onStart()

    fun isFullscreen(): Boolean

    fun isSlideToBack(): Boolean

    /** Puts the tool into its fullscreen layout. */
    fun setupFullscreen() {}

    fun canConfirm(): Boolean

    fun canSwipe(): Boolean

    fun setBackgroundColor(color: Int)
}
