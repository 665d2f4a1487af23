/*
 * Holds a mutable x, y, z translation whose equality compares each axis with ArrayUtil.floatEquals
 * instead of exact float equality, and which exports its values as a float array.
 */
package unnamed

data class TranslationScale(var translationX: Float, var translationY: Float, var translationZ: Float){
    override fun equals(other: Any?): Boolean {
        return if( this === other) true else {
            // A null other has a null javaClass, so it compares unequal here.
            if(other?.javaClass != TranslationScale::class.java) false
            else{
                val bean = other as TranslationScale
                return ArrayUtil.floatEquals(bean.translationX, translationX)
                        && ArrayUtil.floatEquals(bean.translationY, translationY)
                        && ArrayUtil.floatEquals(bean.translationZ, translationZ)
            }
        }
    }
    override fun hashCode(): Int {
        // Equality is tolerance based, so values that compare equal must share one hash code.
        return 0
    }

    override fun toString(): String {
        return "FUTranslationScale(x=${translationX}, y=${translationY}, z=${translationZ})"
    }

    /**
     * Order is x, y, z, so (1, 2, 3) gives [1.0, 2.0, 3.0].
     */
    fun toFloatArray(): FloatArray {
        return floatArrayOf(
            translationX,
            translationY,
            translationZ
        )
    }
}
