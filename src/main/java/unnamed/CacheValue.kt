package unnamed

/** A cached drawable surface with the extras it was stored with. */
class CacheValue(
    val image: DrawableSurface,
    val extras: Map<String, Any>,
)
