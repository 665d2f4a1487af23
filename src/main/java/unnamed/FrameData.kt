/*
 * Holds a texture matrix and an MVP matrix, and overrides equality, hashing and printing so that
 * both arrays are compared, hashed and shown by their contents rather than by reference.
 */
package unnamed

import java.util.Arrays

data class FrameData (
    var texMatrix: FloatArray,
    var mvpMatrix:FloatArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (FrameData::class.java != other?.javaClass) {
            return false
        }
        var frameData: FrameData = other as FrameData
        return (texMatrix.contentEquals(frameData.texMatrix) &&
                mvpMatrix.contentEquals(frameData.mvpMatrix))
    }

    /**
     * The hash follows the array contents, so changing or replacing either matrix changes the
     * hash. Avoid that while an instance is a hash key.
     */
    override fun hashCode(): Int {
        return (java.util.Arrays.hashCode(texMatrix) * 31 +
                java.util.Arrays.hashCode(mvpMatrix))
    }

    override fun toString(): String {
        return "FURenderFrameData(texMatrix=" + Arrays.toString(texMatrix) + ", mvpMatrix=" + Arrays.toString(
            mvpMatrix
        ) + ')'
    }
}
