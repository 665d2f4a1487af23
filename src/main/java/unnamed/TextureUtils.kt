package unnamed

/**
 * The group of a one-key parameter id. Ids run in groups of a hundred, as the style builder's
 * groups give them: 0..1 group 0, 100 group 1 (DefaultPresetProvider), 200..208 group 2,
 * 300..307 group 3, 400..411 group 4 (the GPU adjustment filters).
 */
object TextureUtils {
    fun groupTypeOf(paramId: Int): Int = paramId / 100
}
