package unnamed

/**
 * Album-wide events: how many times the gallery was refreshed by hand.
 */
object AlbumEvents {
    var refreshCount: Int = 0
}
