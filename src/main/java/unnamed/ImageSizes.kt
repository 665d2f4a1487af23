package unnamed

import coil3.request.Options
import coil3.size.Size

/** Which image of a material a load asks for. */
object ImageSizes {
    /**
     * True when the load has no size bound (the full image a function works on); a bounded load
     * (a preview tile) takes the small image.
     */
    @JvmStatic
    fun isLarge(options: Options): Boolean = options.size == Size.ORIGINAL
}
