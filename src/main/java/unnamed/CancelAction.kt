package unnamed

import com.ralbenex.photoeraser.controller.replacement.ReplacementAdjustments

/**
 * Adapts receiver.clickCancel() to a () -> Unit callback.
 */
class CancelAction(private val receiver: ReplacementAdjustments) : () -> Unit {
    override fun invoke() {
        receiver.clickCancel()
    }
}
