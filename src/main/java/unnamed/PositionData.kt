/*
 * Holds an offset and an optional oval key; matches compares all three, using exact float
 * equality.
 */
package unnamed

data class PositionData(
    val offsetX: Float,
    val offsetY: Float,
    val ovalKey: String?
) {
    fun matches(newX: Float, newY: Float,newOvalKey: String?): Boolean {
        return newX == offsetX && newY == offsetY && newOvalKey == ovalKey
    }
}
