package unnamed

import com.ralbenex.photoeraser.controller.replacement.ReplacementAdjustments

/**
 * Same as CancelAction: invoking calls receiver.cancelEffect().
 */
class CancelActionAlt(private val receiver: ReplacementAdjustments) : () -> Unit {
    override fun invoke() {
        receiver.cancelEffect()
    }
}
