package unnamed

import com.ralbenex.photoeraser.controller.replacement.ReplacementAdjustments

/**
 * Adapts receiver.toggleMirror() to a () -> Unit callback.
 */
class MirrorImageAction(private val receiver: ReplacementAdjustments) : () -> Unit {
    override fun invoke() {
        receiver.toggleMirror()
    }
}
