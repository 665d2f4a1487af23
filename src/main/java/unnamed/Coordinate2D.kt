/*
 * Holds a mutable 2D point whose equality compares each axis through ArrayUtil.doubleEquals rather
 * than exactly, and exports the point as a two-element array in x, y order.
 */
package unnamed

data class Coordinate2D(var positionX: Double, var positionY: Double) {

    fun toDoubleArray(): DoubleArray {
        return doubleArrayOf(positionX, positionY)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so an instance of a subclass never equals a plain
        // Coordinate2D.
        if (javaClass != other?.javaClass) return false

        other as Coordinate2D

        return ArrayUtil.doubleEquals(other.positionX, positionX)
                && ArrayUtil.doubleEquals(other.positionY, positionY)
    }

    override fun hashCode(): Int {
        // Equality is tolerance-based, so coordinates that compare equal must share one hash.
        return 0
    }

    override fun toString(): String {
        return "FUCoordinate2DData(positionX=$positionX, positionY=$positionY)"
    }
}
