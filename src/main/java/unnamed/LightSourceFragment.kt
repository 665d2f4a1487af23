/*
 * Drives a brightness stroke tool: the stroke value sets a BrightnessFilter level, an off-screen
 * helper renders the display content through that filter, and the result becomes the background
 * bitmap on the main thread. A direction of +1 or -1, chosen by page position, gives the level its
 * sign, and the drawMode page turns on the eraser instead. Initialization sets the value to 25 and
 * renders once, and hiding resets the direction to +1.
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

class LightSourceFragment(owner: LifecycleOwner) : AbstractStrokeView(owner) {
    val typeId: Int = 1
    val canReset: Boolean = true
    var lastPosition: Int = 0
    /**
     * Multiplies both the filter level and the reported stroke scale; only +1 and -1 are ever
     * assigned.
     */
    private var direction: Float = 1f



    override fun onDisplayHide() {
        super.onDisplayHide()
        direction = 1f
    }


    override fun showTutorial() {
        getBinding()?.imageFixFragment?.run {
            TutorialDetailFragment.newInstance(baseSign = getSavedKey()).let { sf ->
                start(sf)
            }
        }
    }

    override fun onExitRequested() {
        super.onExitRequested()
        getSavedOriginBitmap()?.let {
            getImageFixContent().setContent(it)
        }

    }

    override fun enableEraser() {
        super.enableEraser()
        // The eraser uses stroke style 2 and updates the float for the current stroke mode rather
        // than for a page.
        setStrokeStyle(2)
        updateStrokeFloat(getStrokeMode())
    }

    override suspend fun runEmptySuspend() {
        applyStrokeWidth(getStrokeBaseValue())
    }

    /**
     * Each call sets the size, posts a ViewDisplayEvent carrying 3000 and launches its own
     * coroutine to render again with a new filter.
     */
    override fun applyStrokeWidth(v: Float) {
        setStrokeSize(v.toFloat())
        LiveEventBus.get(ViewDisplayEvent::class.java).post(
            ViewDisplayEvent(3000)
        )

        val q = BrightnessFilter()
        activityScope.launch {

            processBitmap(v, q)

        }

    }

    private suspend fun processBitmap(
        a: Float,
        b: BrightnessFilter
    ) {
        val coerceIn = a
        // The level is half the value with the current sign; for example, 25 with direction -1
        // gives -12.5. A null result from the helper leaves the background unchanged.
        b.setDisplayBrightness(direction * coerceIn / 2)
        val newBitmap = getOffScreenHelper().getSafetyResultBitmap(
            getImageFixContent().displayContent,
            b
        ) ?: return
        // Only the bitmap swap moves to the main thread; the filtering runs on activityScope's
        // dispatcher.
        withContext(Dispatchers.Main) {
            setBackgroundBitmap(newBitmap)
        }


    }

    fun isFinishOnEmpty(): Boolean {
        return false
    }


    override fun onPageChanged(pos: Int) {


        // Page 0 is checked before drawMode, so it wins when both match. The drawMode page keeps
        // the previous direction and mapper and only enables the eraser, and any other page flips
        // the direction to -1.
        if (pos == 0) {
            direction = 1f
            setEraserEnabled(false)
            setStrokeMapper(::positiveScale)

        } else if (pos == drawMode) {
            setEraserEnabled(true)

        } else {
            direction = -1f
            setEraserEnabled(false)
            setStrokeMapper(::negativeScale)
        }

        // Renders again only on an actual page change, so choosing the same page does not start
        // another filter pass; style and float are still refreshed every time.
        if (lastPosition != pos) {
            applyStrokeWidth(getStrokeBaseValue())
            lastPosition = pos
        }
        setStrokeStyle(pos)
        updateStrokeFloat(pos)


    }



    override fun getStrokeIndex(): Int = typeId

    override fun getStrokeScale(): Float {
        // Uses the same formula as the filter level; for example, a base of 40 with direction 1
        // gives 20.
        return getStrokeBaseValue() * direction / 2
    }

    override fun onUnlocked() {
        super.onUnlocked()
        ImageFixDelegate.ensureMutableList()
    }

    override fun onInitialized() {
        super.onInitialized()
        setStrokeMapper(::initialScale)
        getStrokeFloatState().floatValue = 25f
        setStrokeSize(25f)
        applyStrokeWidth(getStrokeBaseValue())
    }

    override fun getSavedKey(): String {
        return "光源"
    }

    companion object {

        internal fun positiveScale(value: Float): Float {
            // The mapped value is scaled by 25 × 0.03 = 0.75. initialScale gives the same result
            // and negativeScale gives its negation, so a mapped 10 yields 7.5 or -7.5.
            return Geometry.mapRange(100f, 0f, value) * 25f * 0.03f
        }

        internal fun negativeScale(value: Float): Float {
            return Geometry.mapRange(100f, 0f, value) * 25f * -0.03f
        }

        internal fun initialScale(value: Float): Float {
            return Geometry.mapRange(100f, 0f, value) * 25f * 0.03f
        }
    }

}
