package unnamed

/**
 * An edit state whose image is the bitmap cached under [key]: drawing it hands back that image, or
 * the input image once the cache no longer holds it.
 */
open class ImageSource2(val key: String) : DrawState {

    /** The image cached under [key] as a layer; null when the cache has none. */
    open fun getLayer(): BitmapLayer? =
        CacheBitmapResolver.getCachedImage(ImageWrapper.Companion.INSTANCE, key) as? BitmapLayer

    override fun draw(resources: PaintResources, image: ImageWrapper): ImageWrapper = getLayer() ?: image

    /** Holds only the key; the cached bitmap belongs to the cache. */
    override fun recycle() = Unit
}
