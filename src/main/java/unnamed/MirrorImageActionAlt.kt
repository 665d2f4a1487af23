package unnamed

import com.ralbenex.photoeraser.controller.replacement.ReplacementAdjustments

/**
 * Same as MirrorImageAction: invoking calls receiver.toggleMirror().
 */
class MirrorImageActionAlt(private val receiver: ReplacementAdjustments) : () -> Unit {
    override fun invoke() {
        receiver.toggleMirror()
    }
}
