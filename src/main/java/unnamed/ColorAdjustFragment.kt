/*
 * Drives an image color-adjust tool built on a stroke-style slider: each new slider value becomes
 * a scaled amount for an AmountAdjustFilter, which is rendered off the main thread and then shown
 * as the background bitmap. Changing the page switches the slider mapping curve, the eraser and
 * the sign of `scale`, and re-renders only when the page really changed. `scale` is shared by the
 * filter amount and `getStrokeScale`, and `onDisplayHide` puts it back to 1.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.ralbenex.tutorial.TutorialDetailFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ColorAdjustFragment(parentLifecycleOwner: LifecycleOwner) :
    AbstractStrokeView(parentLifecycleOwner) {
    /**
     * Starts at 0, so a first `onPageChanged(0)` does not re-render.
     */
    private var lastState = 0
    private val stepCount = 8
    private val enabled = true
    var scale = 1f
    fun isPreviewEnabled() = false
    /**
     * Stores the size, posts a ViewDisplayEvent, then builds the filter with parameter index
     * `stepCount` and amount `s * scale`. For example, s = 25 with scale -1 gives -25. The
     * rendered bitmap is applied on Main, and only when it is non-null.
     */
    override fun applyStrokeWidth(s: Float) {
        setStrokeSize(s)
        LiveEventBus.get(ViewDisplayEvent::class.java)
            .post(
                ViewDisplayEvent(3000)
            )
        AmountAdjustFilter().also { it.setParamValue(stepCount, s * scale) }.let {
            activityScope.launch {
                val b = helper.getSafetyResultBitmap(getImageFixContent().displayContent, it)
                b?.also {
                    withContext(Dispatchers.Main) {
                        setBackgroundBitmap(b)
                    }
                }
            }
        }
    }

    private val helper get() = getOffScreenHelper()

    override fun onPageChanged(position: Int) {

        // Page 0 gets a positive scale with the reset curve. The `drawMode` page only turns the
        // eraser on and keeps the current scale. Any other page flips the scale to -1 and uses the
        // zoom-out curve.
        if (position == 0) {
            setEraserEnabled(false)
            setStrokeMapper(::zoomResetCurve)
            scale = 1f
        } else if (position == drawMode) {
            setEraserEnabled(true)
        } else {
            scale = -1f
            setEraserEnabled(false)
            setStrokeMapper(::zoomOutCurve)

        }
        // Re-renders and records the page only on a real change. `setStrokeStyle` and
        // `updateStrokeFloat` below still run every time.
        if (lastState != position) {
            applyStrokeWidth(getStrokeBaseValue())
            lastState = position
        }
        setStrokeStyle(position)

        updateStrokeFloat(position)

    }

    /**
     * Used both as the saved-state key and as the tutorial's `baseSign`.
     */
    override fun getSavedKey() = "颜色"
    override fun getStrokeIndex(): Int {
        return stepCount
    }

    override fun getStrokeScale(): Float {
        return scale * getStrokeBaseValue()

    }

    override fun onInitialized() {
        super.onInitialized()
        setStrokeMapper(::zoomInCurve)
        // Sets the slider and the stroke size to the same start value of 25 before the first
        // render.
        getStrokeFloatState().floatValue = 25f
        setStrokeSize(25f)
        applyStrokeWidth(getStrokeBaseValue())
    }

    override fun onUnlocked() {
        super.onUnlocked()
        ImageFixDelegate.ensureMutableList()
    }

    override fun onDisplayHide() {
        super.onDisplayHide()
        scale = 1f
    }

    override fun isCustomStroke(): Boolean {
        return enabled
    }

    override fun showTutorial() {
        getBinding()?.imageFixFragment
            ?.start(TutorialDetailFragment.newInstance(baseSign = getSavedKey()))
    }

    override fun enableEraser() {
        super.enableEraser()
        setStrokeStyle(2)
        updateStrokeFloat(getStrokeMode())
    }

    companion object {
        /**
         * `zoomInCurve` and `zoomResetCurve` have the same body. `zoomOutCurve` falls linearly, so
         * 25 maps to 0.75 and 100 maps to 0.
         */
        fun zoomInCurve(value: Float): Float = 1 + Geometry.interpolate(1f, 0f, value / 100f)
        fun zoomOutCurve(value: Float): Float = 1f - value / 100f
        fun zoomResetCurve(value: Float): Float = 1 + Geometry.interpolate(1f, 0f, value / 100f)

    }
}
