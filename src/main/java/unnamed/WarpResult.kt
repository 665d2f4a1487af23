/*
 * Describes the outcome of a warp as a sealed type with two shapes: one mesh over the whole source
 * image, or a list of meshes, each tied to a rectangle of it. Both carry the source size. Each
 * mesh is a column count, a row count and a flat FloatArray.
 */
package unnamed

sealed interface WarpResult {
    val sourceWidth: Int
    val sourceHeight: Int

    data class FullFrame(
        override val sourceWidth: Int,
        override val sourceHeight: Int,
        val meshColumns: Int,
        val meshRows: Int,
        val meshData: FloatArray,
    ) : WarpResult {
        /**
         * This is overridden because a data class compares arrays by reference. With
         * contentEquals, two results with equal mesh values are equal even when they hold
         * different arrays.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as FullFrame
            return sourceWidth == other.sourceWidth &&
                sourceHeight == other.sourceHeight &&
                meshColumns == other.meshColumns &&
                meshRows == other.meshRows &&
                meshData.contentEquals(other.meshData)
        }

        /**
         * Folds the fields with factor 31 in the same order that equals checks them and uses
         * contentHashCode, so results that are equal hash alike.
         */
        override fun hashCode(): Int {
            var result = sourceWidth
            result = 31 * result + sourceHeight
            result = 31 * result + meshColumns
            result = 31 * result + meshRows
            result = 31 * result + meshData.contentHashCode()
            return result
        }
    }

    data class SplitRegion(
        override val sourceWidth: Int,
        override val sourceHeight: Int,
        val components: List<Component>,
    ) : WarpResult {
        data class Component(
            val left: Int,
            val top: Int,
            val right: Int,
            val bottom: Int,
            val meshColumns: Int,
            val meshRows: Int,
            val meshData: FloatArray,
        ) {
            /**
             * Uses the same content comparison as FullFrame, and the four edges must also match.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false
                other as Component
                return left == other.left &&
                    top == other.top &&
                    right == other.right &&
                    bottom == other.bottom &&
                    meshColumns == other.meshColumns &&
                    meshRows == other.meshRows &&
                    meshData.contentEquals(other.meshData)
            }

            override fun hashCode(): Int {
                var result = left
                result = 31 * result + top
                result = 31 * result + right
                result = 31 * result + bottom
                result = 31 * result + meshColumns
                result = 31 * result + meshRows
                result = 31 * result + meshData.contentHashCode()
                return result
            }
        }
    }
}
