package unnamed

/**
 * A path drawn in one colour. Written from its implementation, `ColorPathStyle`.
 */
interface ColorPath {
    val color: Int
}
