package unnamed

import com.ralbenex.photoeraser.controller.replacement.ReplacementView

/**
 * Decides when the replacement preview runs: while an effect is chosen ([setEnabled]) and no
 * finger is on the canvas ([setTouching]) and no slider is being dragged ([setAdjusting]). The
 * view's blend pipeline is switched on and off with it.
 */
class GestureGate(private val view: ReplacementView) {
    private var enabled = false
    private var touching = false
    private var adjusting = false

    fun isActive(): Boolean = enabled && !touching && !adjusting

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        update()
    }

    fun setTouching(touching: Boolean) {
        this.touching = touching
        update()
    }

    fun setAdjusting(adjusting: Boolean) {
        this.adjusting = adjusting
        update()
    }

    private fun update() {
        view.pipeline.setEnabled(isActive())
    }
}
