/*
 * Returns the same stored color for every request, whatever the index.
 */
package unnamed

internal class FixedColor(val value: Long) : ColorSource() {
    override fun nextColor(): Long = value
    override fun colorAt(index: Int): Long = value
}
