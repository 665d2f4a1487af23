package unnamed

/** Pixel bounds of a face region; [orderKey] sorts regions top to bottom, then left to right. */
data class FaceBounds(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    val width: Int get() = right - left

    val height: Int get() = bottom - top

    val orderKey: Long get() = (top.toLong() shl 32) or (left.toLong() and 0xFFFFFFFFL)

    fun overlaps(other: FaceBounds): Boolean =
        left < other.right && other.left < right && top < other.bottom && other.top < bottom

    fun union(other: FaceBounds): FaceBounds =
        FaceBounds(minOf(left, other.left), minOf(top, other.top), maxOf(right, other.right), maxOf(bottom, other.bottom))
}

/** The faces whose padded boxes overlap, and the union of those boxes. */
data class ClusterGroup(val faceIds: Set<Int>, val bounds: FaceBounds)
