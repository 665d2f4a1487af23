/*
 * Turns a slider value in percent into filter intensity, so 70 becomes 0.7.
 */
package unnamed

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView

internal class BeautySliderCallback(
    private val view: BeautyCameraXView,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        view.faceBeautyDataFactory.setFilterIntensity((value / 100.0).toDouble())
    }
}
