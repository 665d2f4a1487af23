package unnamed

import com.ralbenex.photoeraser.controller.replacement.ReplacementAdjustments

/**
 * Same as MirrorImageAction: invoking calls receiver.clickMirrorImage().
 */
class MirrorImageActionAlt(private val receiver: ReplacementAdjustments) : () -> Unit {
    override fun invoke() {
        receiver.clickMirrorImage()
    }
}
