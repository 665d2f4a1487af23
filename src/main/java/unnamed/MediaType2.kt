package unnamed

/**
 * Kind of device media the gallery shows. Intents carry it by constant name (see AlbumBuilder),
 * so the names must stay as they are.
 */
enum class MediaType2 {
    IMAGE,
    VIDEO,
    GIF,
    ALL
}

/** The same enum under the name the Kotlin callers use. */
typealias MediaType = MediaType2
