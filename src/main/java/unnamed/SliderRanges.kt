package unnamed

/** Length of a slider range: 40f..300f gives 260. */
fun rangeLength(range: ClosedFloatingPointRange<Float>): Float = range.endInclusive - range.start

/** Middle of a slider range: 40f..300f gives 170. */
fun rangeMidpoint(range: ClosedFloatingPointRange<Float>): Float = range.start + rangeLength(range) / 2f
