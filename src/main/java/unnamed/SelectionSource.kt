package unnamed

/**
 * The reshape values as undo and redo swap them: each call puts the given values in place and
 * returns the ones it replaced, so the same call swaps them back.
 */
interface SelectionSource {
    /** Swaps one parameter's values (global and per body). */
    fun swapItem(subitemState: ReshapeParamSnapshot): ReshapeParamSnapshot

    /** Swaps every parameter's values. */
    fun swapRecord(record: ReshapeAllParamSnapshot): ReshapeAllParamSnapshot
}
