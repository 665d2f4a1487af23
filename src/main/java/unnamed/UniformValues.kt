/*
 * Bundles shape-mask parameters and rescales their size and position fields with scale(). The
 * array fields are compared and hashed by content, since a data class alone would compare arrays
 * by reference.
 */
package unnamed

data class UniformValues(
    val maskMode: Int,
    val imageSize: FloatArray,
    val shapePosition: FloatArray,
    val startAlpha: Float,
    val endAlpha: Float,
    val shapeRotation: Float,
    val flipY: Boolean = false
) {
    /**
     * These getters require imageSize to hold at least two entries, width first.
     */
    val imageWidth: Float
        get() = imageSize[0]
    val imageHeight: Float
        get() = imageSize[1]

    /**
     * Returns this when scale is 1 or maskMode is 0. Otherwise it multiplies imageSize, plus the
     * first three shapePosition entries for mode 1 (zeroing the fourth) or all four for mode 2.
     * For example, mode 1 with imageSize [100, 50], shapePosition [10, 20, 5, 7] and scale 2 gives
     * [200, 100] and [20, 40, 10, 0].
     */
    fun scale(scale: Float): UniformValues {
        if (scale == 1F) return this
        val mode = maskMode
        if (mode == 0) return this

        val scaledImageSize = floatArrayOf(
            imageSize[0] * scale,
            imageSize[1] * scale
        )
        // Mode 1 reads three entries and mode 2 reads four, so shorter arrays throw; other modes
        // keep the same array instance.
        val scaledShapePosition = when (mode) {
            1 -> {
                val tmp = shapePosition
                floatArrayOf(
                    tmp[0] * scale,
                    tmp[1] * scale,
                    tmp[2] * scale,
                    0f,
                )
            }
            2 -> {
                val tmp = shapePosition
                floatArrayOf(
                    tmp[0] * scale,
                    tmp[1] * scale,
                    tmp[2] * scale,
                    tmp[3] * scale
                )
            }
            else -> shapePosition
        }

        // copy leaves the alphas, rotation and flipY unchanged.
        return copy(imageSize = scaledImageSize, shapePosition = scaledShapePosition)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UniformValues

        if (maskMode != other.maskMode) return false
        if (startAlpha != other.startAlpha) return false
        if (endAlpha != other.endAlpha) return false
        if (shapeRotation != other.shapeRotation) return false
        if (flipY != other.flipY) return false
        if (!imageSize.contentEquals(other.imageSize)) return false
        if (!shapePosition.contentEquals(other.shapePosition)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = maskMode
        result = 31 * result + startAlpha.hashCode()
        result = 31 * result + endAlpha.hashCode()
        result = 31 * result + shapeRotation.hashCode()
        result = 31 * result + flipY.hashCode()
        result = 31 * result + imageSize.contentHashCode()
        result = 31 * result + shapePosition.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "ShapeMaskParameters(maskMode=$maskMode, imageSize=${imageSize.contentToString()}, shapePosition=" +
            "${shapePosition.contentToString()}, startAlpha=$startAlpha, endAlpha=$endAlpha, shapeRotation=" +
            "$shapeRotation, flipY=$flipY)"
    }
}
