package unnamed

/**
 * A verify callback that accepts every cached value without checking or changing it.
 */
object NullCheckConsumer : (Any) -> Unit {

    // Accepts any non-null value and ignores it.
    override fun invoke(p1: Any) {
    }
}
