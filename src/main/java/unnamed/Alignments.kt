package unnamed

/**
 * Offsets that align a snapped item to the start, center or end of the layout.
 */
@ExperimentalSnapper
object Alignments {
	val START: SnapperLayoutItemInfo.(SnapItem) -> Int = { start }

	/**
	 * Example: start 0, end 100, item size 40 gives offset 30.
	 */
	val CENTER: SnapperLayoutItemInfo.(SnapItem) -> Int = { start + (end - start - it.size) / 2 }

	val END: SnapperLayoutItemInfo.(SnapItem) -> Int = { end - it.size }
}
