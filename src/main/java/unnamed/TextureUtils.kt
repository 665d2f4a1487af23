package unnamed

/**
 * The adjustment ids come in groups of a hundred: 0 and 1 in group 0, 100 in group 1, 200..208 in
 * group 2, 300..307 in group 3 and 400..411 (the GPU filters of OneKeyBeautyRenderer) in group 4.
 */
object TextureUtils {

    /** The group of a parameter id, the key GroupParameterRegistry builds its tables by. */
    fun groupTypeOf(paramId: Int): Int = paramId / 100
}
