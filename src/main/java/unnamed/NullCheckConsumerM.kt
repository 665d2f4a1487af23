package unnamed

/**
 * A no-op verify callback; every non-null cached value is accepted as is.
 */
object NullCheckConsumerM : (Any) -> Unit {

    // Accepts any non-null value and ignores it.
    override fun invoke(p1: Any) {

    }

}
