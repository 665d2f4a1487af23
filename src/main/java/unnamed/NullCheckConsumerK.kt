package unnamed

/**
 * Works as a verify callback that lets any cached value pass unchanged.
 */
object NullCheckConsumerK : (Any) -> Unit {

    // Accepts any non-null value and ignores it.
    override fun invoke(p1: Any) {
    }

}
