package unnamed

/**
 * One of the hair page's slider modes (colour, hairstyle, apply). The page starts the active mode,
 * stops it when another takes over and reselects it when its tab is asked for again.
 */
interface HairSliderSource {
    /** The mode became the active one. */
    fun start() {}

    /** Another mode took over. */
    fun stop() {}

    /** The mode's on/off switch was flipped. */
    fun toggle() {}

    /** The mode gives up what it applied. */
    fun release() {}

    /** The active mode was asked for again: it runs its start once more. */
    fun reselect() {
        start()
    }
}
