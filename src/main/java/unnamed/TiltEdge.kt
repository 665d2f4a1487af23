package unnamed

/**
 * The side of the crop rect a perspective tilt pins: 0 left, 1 top, 2 right, 3 bottom. The top and
 * bottom sides are mapped on the front face (ImageTransformer.mapFront), the left and right sides
 * on the back face (mapBack).
 */
class TiltEdge {
    companion object {
        const val LEFT = 0
        const val TOP = 1
        const val RIGHT = 2
        const val BOTTOM = 3

        /** True for the sides mapped on the front face, so the warp keeps its orientation. */
        fun keepsOrientation(edge: Int): Boolean = edge == TOP || edge == BOTTOM
    }
}
