/*
 * Base for puzzle states, each reporting an Int type and an untyped payload.
 */
package unnamed

abstract class PuzzleStateBase {
    abstract fun getType(): Int
    abstract fun getPayload(): Any

    companion object {
        @JvmStatic
        fun noOp() {
        }
    }
}
