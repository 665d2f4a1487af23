/*
 * Holds a face's box in pixels, built by the factory from normalized coordinates that are scaled
 * by the image size.
 */
package unnamed

internal data class FaceWarpPixelBounds(
    val faceId: Int,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    /**
     * Always positive for instances from create, because the factory rejects boxes whose right
     * edge is not past the left.
     */
    val width: Float
        get() = right - left

    val height: Float
        get() = bottom - top

    companion object Factory {
        // Converts normalized face bounds to pixel bounds; null for non-finite input or an empty box.
        fun create(
            faceId: Int,
            left: Float,
            top: Float,
            right: Float,
            bottom: Float,
            widthPixels: Int,
            heightPixels: Int,
        ): FaceWarpPixelBounds? {
            if (!left.isFinite() || !top.isFinite() || !right.isFinite() || !bottom.isFinite()) return null

            // For example, left 0.25 and right 0.75 with widthPixels 400 give edges 100 and 300,
            // so width is 200.
            val leftEdge = left * widthPixels
            val topEdge = top * heightPixels
            val rightEdge = right * widthPixels
            val bottomEdge = bottom * heightPixels

            // A widthPixels or heightPixels of 0 also ends here, because both edges on that axis
            // become 0.
            if (rightEdge <= leftEdge || bottomEdge <= topEdge) return null

            return FaceWarpPixelBounds(
                faceId = faceId,
                left = leftEdge,
                top = topEdge,
                right = rightEdge,
                bottom = bottomEdge,
            )
        }
    }
}
