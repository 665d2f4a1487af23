/*
 * Holds the selection and slider state of a hair colour picker. The chosen ColorChoice lives in
 * selectedFlow, while the checked flag, slider values and slider events all go through one lazily
 * built SliderController. Selecting a colour writes selectedFlow and sets the checked flag.
 * setColorWithHsl also pushes hue, saturation and lightness into the sliders, and setDefaultColor
 * also scrolls the colour list to the chosen item on the main thread. Slider start, end and value
 * events are forwarded to the nullable callback properties.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.Size
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.core.graphics.ColorUtils

import com.ralbenex.commont.base.windowadapter.AdapterLazyState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import unnamed.ColorChoice.CustomColor
import unnamed.ColorChoice.NoneColor

open class HairColorState(
    private val dataSource: HairColorConfig = HairColorConfig(),
    private val onReset: () -> Unit = {},
    sliderConfig: HairSliderConfig = HairSliderConfig()
) : HairSliderSource {

    // Captured once when the object is built rather than read from dataSource on each access.
    val seedColor: Color = dataSource.accentColor

    // Optional listeners are read at the moment each event fires, so they may be assigned after
    // sliderState has been created; a null listener simply drops the event.
    var onSelected: (() -> Unit)? = null
    var onIndexValueChanged: ((Int, Float) -> Unit)? = null
    var onSaturationChanged: ((Int) -> Unit)? = null
    var onHueChanged: ((Int) -> Unit)? = null

    val lazyListState: AdapterLazyState by lazy { AdapterLazyState() }

    // Fixed custom colour whose saturation and lightness seed colorInputFlow.
    private val colorInfo: CustomColor = dataSource.noneItem

    // Starts as a fresh NoneColor, so nothing counts as chosen until one of the select methods
    // writes a value.
    val selectedFlow: MutableStateFlow<ColorChoice> by lazy { MutableStateFlow<ColorChoice>(NoneColor()) }
    // Scratch buffer reused by every toHsl call.
    private val hsl = FloatArray(3)

    // Built on first access. The start event first runs onReset and then reports the slider index
    // to onSaturationChanged, the end event goes to onHueChanged, and value changes go to
    // onIndexValueChanged with index and value.
    val sliderState by lazy {
        SliderController(sliderConfig).apply {
            startCallback = { idx ->
                onReset()
                onSaturationChanged?.invoke(idx)
            }
            endCallback = { idx -> onHueChanged?.invoke(idx) }
            valueCallback = { idx, value -> onIndexValueChanged?.invoke(idx, value) }
        }
    }

    // Only the saturation and lightness of colorInfo are passed on and the hue is dropped. The
    // combined flow is built once, on first access.
    val colorInputFlow by lazy {
        val (_, saturation, lightness) = toHsl(colorInfo.color)
        sliderState.combineSliders(saturation, lightness, getSelectedStateFlow())
    }

    fun getColors() = dataSource.defaultItems
    fun getDataSource() = dataSource
    fun getSliderValue(index: Int): Float = sliderState.computeValue(index)

    // The default treats no item as selectable; subclasses override this to allow selection.
    open fun isSelectable(bean: ColorChoice): Boolean = false

    fun reset() {
        onReset()
    }

    /**
     * 选中色彩
     */
    open fun selectColor(bean: ColorChoice) {
        // Makes the same writes as setSelectedColor, plus the onSelected notification, which
        // setSelectedColor does not fire.
        selectedFlow.value = bean
        isChecked = true
        onSelected?.invoke()
    }

    fun setSelectedColor(bean: ColorChoice) {
        selectedFlow.value = bean
        isChecked = true
    }

    // Publishes the choice at once on the caller's context, then switches to the main dispatcher
    // for lookup, logging and scrolling; it suspends until the scroll ends or times out.
    suspend fun setDefaultColor(bean: ColorChoice) {
        selectedFlow.value = bean
        withContext(AndroidUiDispatcher.Main) {
            // The index is -1 when cachedItems is null or does not contain bean, which ends the
            // block before any scroll.
            val index = dataSource.cachedItems?.indexOf(bean) ?: -1
            // 输出日志期间固定日志配置，结束后恢复原值
            val config = Logger3.config
            val depth = config.stackDepth
            val offset = config.stackOffset
            if (config.isEnabled) {
                val previousDepth: Int
                val previousOffset: Int
                synchronized(config) {
                    previousDepth = config.stackDepth
                    previousOffset = config.stackOffset
                }
                config.stackDepth = depth
                config.stackOffset = offset
                try {
                    Logger3.log(
                        "HairColorState",
                        "setDefaultColorBean: $bean",
                        "index: $index",
                        "colorLazyListState: $lazyListState"
                    )
                } finally {
                    synchronized(config) {
                        // Restores the earlier values only if nothing else changed the config
                        // during logging, so a concurrent change is not overwritten.
                        if (config.stackDepth == depth && config.stackOffset == offset) {
                            config.stackDepth = previousDepth
                            config.stackOffset = previousOffset
                        }
                    }
                }
            }
            if (index == -1) {
                Logger3.log("HairColorState", "setDefaultColorBean completed")
                return@withContext
            }
            try {
                // Scrolling is skipped when the list shows no items. Otherwise it is capped at 500
                // ms, and a timeout or any other failure is caught and logged, so the call still
                // completes normally.
                if (lazyListState.hasVisibleItems()) {
                    withTimeout(500) {
                        lazyListState.animateScrollToItemEndEx(index)
                    }
                }
            } catch (e: Throwable) {
                Logger3.log("HairColorState", "LazyListState scroll failed", e)
            }
            Logger3.log("HairColorState", "setDefaultColorBean completed")
        }
    }

    /**
     * 设置颜色和HSL值
     */
    fun setColorWithHsl(colorBean: ColorChoice, hue: Float, saturation: Float, lightness: Float) {
        // Marks the choice without firing onSelected. Sliders 0 to 2 take the given values
        // unchanged, e.g. hue 30, saturation 0.5, lightness 0.4. Slider 3 changes only for a
        // CustomColor and otherwise keeps its previous value.
        setSelectedColor(colorBean)
        
        // 设置各个滑块的值
        sliderState.setUntransformed(0, hue)
        sliderState.setUntransformed(1, saturation)
        sliderState.setUntransformed(2, lightness)
        
        // 自定义颜色时，第4个滑块取该颜色的色相
        if (colorBean is CustomColor) {
            // The hue is read at once because the returned array is shared and the next toHsl call
            // overwrites it.
            val colorHue = toHsl(colorBean.color).first()
            sliderState.setUntransformed(3, colorHue)
        }
    }

    // Backed by the slider controller's pending flag, so the select methods, toggle and start all
    // change the same value.
    var isChecked: Boolean
        get() = sliderState.pending.value
        set(value) {
            sliderState.pending.value = value
        }

    // Runs the inherited toggle first, then flips the checked flag.
    override fun toggle() {
        super.toggle()
        isChecked = !isChecked
    }


    // Returns the shared hsl buffer, not a copy, so callers must read or copy the values before
    // calling again. The layout is hue in degrees 0 to 360, then saturation and lightness from 0
    // to 1; pure red gives 0, 1, 0.5.
    @Size(3)
    fun toHsl(
        color: Color,
    ): FloatArray {
        ColorUtils.colorToHSL(color.toArgb(), this.hsl)
        return this.hsl
    }

    @Stable
    fun loadColors(context: Context): List<ColorChoice> {
        return dataSource.loadColorItems(context)
    }

    fun getColorInfo() = colorInfo

    fun getSelectedStateFlow(): StateFlow<ColorChoice> {
        return selectedFlow
    }

    // Null when the data source holds no icon bitmap.
    fun getPreviewBitmap(): Bitmap? {
        return this.dataSource.iconBitmap
    }

    // After the inherited start, it records the detail label with the purchase tracker and sets
    // the checked flag to true.
    override fun start() {
        super.start()
        InAppPurchaseTracker.setDetail("发色")
        sliderState.pending.value = true
    }

    override fun stop() {
        super.stop()
    }

}
