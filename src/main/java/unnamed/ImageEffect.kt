package unnamed

import coil3.transform.Transformation

/**
 * An effect the puzzle applies to every cell's image while it loads; a paid one needs the
 * account or an unlock before the collage is saved.
 */
abstract class ImageEffect : Transformation() {
    abstract val isVip: Boolean
}
