package unnamed

/** Storage form of one row of intervals (see PointRuns.RunBlock): the arrays and counts it is rebuilt from. */
class PackedRow(
    val intervalLastIndexes: IntArray,
    val spacesBeforeIntervals: IntArray,
    val intervalLastPositions: IntArray,
    val elementsCount: Int,
    val lastElementAbsoluteIndex: Int,
    val offsetY: Int
)
