/*
 * Mutable holder for a 2D area's row index tables, packed rows, position, size and element count.
 */
package unnamed

data class Area2DState(
    var LastElementInRowAbsoluteIndex: IntArray,
    var RowIndexesTable: IntArray,
    var RowsData: Array<PackedRow>,
    var OffsX: Int = 0,
    var X: Int = 0,
    var Y: Int = 0,
    var Width: Int = 0,
    var Height: Int = 0,
    var ElementsCount: Int = 0
)
