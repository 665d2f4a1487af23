package unnamed

/**
 * Fits the verify parameter when cached values need no check at all.
 */
object NullCheckConsumerL : (Any) -> Unit {

    // Accepts any non-null value and ignores it.
    override fun invoke(p1: Any) {
    }

}
