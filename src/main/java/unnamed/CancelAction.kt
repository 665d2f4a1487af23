package unnamed

import com.ralbenex.photoeraser.controller.replacement.ReplacementAdjustments

/**
 * Adapts receiver.cancelEffect() to a () -> Unit callback.
 */
class CancelAction(private val receiver: ReplacementAdjustments) : () -> Unit {
    override fun invoke() {
        receiver.cancelEffect()
    }
}
