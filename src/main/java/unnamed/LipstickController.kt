/*
 * Drives a lipstick colour slider whose default intensity and allowed range come from a separately
 * chosen lip style rather than from the colour. The selected style lives in Compose state.
 * restoreFromConfig reads a MakeupConfig back into the style and colour selection, and applyConfig
 * writes the current choice out again. The index listener is only notified during a restore.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import coil3.request.ImageRequest
import com.ralbenex.bodybeautify.controller.makeup.SliderItemController
import com.ralbenex.makeup.sdk.config.MakeupConfig

class LipstickController(
    private val provider: PreviewControllerFactory,
    private val keyResolver: LabelProvider,
)
    : SliderItemController<LipstickColorMaterial>()
{

    /**
     * Calls getStyles on every access instead of caching a list. Indices from getSelectedIndex or
     * restoreFromConfig therefore refer to whatever list the source returns at that moment.
     */
    val styles: List<LipstickStyleMaterial>
        get() = styleSource.getStyles()

    private var onIndexChanged: ((Int) -> Unit)? = null

    private val adapter = PreviewMaterialSource()

    // 唇妆样式数据源
    private val styleSource = LipstickStyleSource()

    /**
     * The initializer reads styles, so styleSource must be declared above this line. first()
     * throws if the source returns no styles.
     */
    private val selectedStyle: MutableState<LipstickStyleMaterial> = mutableStateOf(styles.first())

    fun notifyIndexChanged(index: Int)
    {
        onIndexChanged?.invoke(index)
    }

    /**
     * Clears the listener only when the same lambda instance is passed, compared by reference.
     * Removing a stale listener therefore does not drop a newer one.
     */
    fun clearIndexListener(listener: (Int) -> Unit)
    {
        if (onIndexChanged === listener)
            onIndexChanged = null
    }

    /**
     * Returns −1 if the selected style is not in the current list.
     */
    fun getSelectedIndex(): Int = styles.indexOf(getSelectedStyle())

    // 获取当前选中的样式
    fun getSelectedStyle(): LipstickStyleMaterial
    {
        return selectedStyle.value
    }

    @Composable
    override fun createRequest(material: LipstickColorMaterial): Any
    {
        val context = LocalContext.current
        // Keyed on material.id, so the request is rebuilt only when the id changes. The same label
        // serves as both the memory and the disk cache key.
        return remember(material.id) {
            val itemKey = keyResolver.getLabel(material)
            ImageRequest.Builder(context).fetcherFactory(provider, MaterialItemData::class).memoryCacheKey(itemKey).diskCacheKey(itemKey).data(material).build()
        }
    }

    /**
     * The material is ignored. Switching style changes the default for every colour.
     */
    override fun getDefaultValue(material: LipstickColorMaterial): Float = getSelectedStyle().defaultIntensity

    override fun getItemSource(): PreviewMaterialSource = adapter

    /**
     * The range also comes from the selected style and not from the colour.
     */
    override fun getValueRange(material: LipstickColorMaterial): ClosedFloatingPointRange<Float>
        = getSelectedStyle().intensityRange

    fun restoreFromConfig(config: MakeupConfig)
    {
        // The loop does not stop at a match. If several styles match, the last one is kept, and
        // the listener fires once for each match. If none match, the previous style stays.
        styles.forEachIndexed { index, style ->
            if (style.style == config.lipstickStyle) {
                selectedStyle.value = style
                notifyIndexChanged(index)
            }
        }

        // The colour is matched by exact ARGB, so an item whose color.toArgb() gives 0xFFFF0000
        // matches only a stored lipstickColor of 0xFFFF0000. If lipstick is disabled or nothing
        // matches, null is passed with the stored intensity.
        val selected = if (config.lipstickEnabled) getItems().firstOrNull { item -> item.color.toArgb() == config.lipstickColor } else null
        selectWithValue(selected, config.lipstickIntensity)
    }

    // 选择样式
    fun selectStyle(style: LipstickStyleMaterial)
    {
        // Reselecting the current style returns early, so notifyValueChanged is not called.
        if (style == selectedStyle.value)
            return

        // Temporarily mark the log state with offset 8 while writing, then restore it if nobody changed it meanwhile
        val log = LogUtils2
        val mark = log.state().count()
        if (log.state().isEnabled())
        {
            val savedMark: Int
            val savedOffset: Int
            synchronized(log.state()) {
                savedMark = log.state().count()
                savedOffset = log.state().offset()
            }
            log.state().mark(mark)
            log.state().setOffset(8)
            try
            {
                TraceLog.log("selectStyleMaterial", "material=" + style.id)
            }
            finally
            {
                synchronized(log.state()) {
                    if (log.state().count() == mark && log.state().offset() == 8)
                    {
                        log.state().mark(savedMark)
                        log.state().setOffset(savedOffset)
                    }
                }
            }
        }

        // The style is stored and notified whether or not logging is enabled. The index listener
        // is not invoked here.
        selectedStyle.value = style
        notifyValueChanged()
    }

    fun setIndexListener(listener: (Int) -> Unit)
    {
        onIndexChanged = listener
    }

    override fun applyConfig(config: MakeupConfig)
    {
        val item = getSelectedItem()
        // With no colour selected, only the enabled flag is cleared. The colour, intensity and
        // style fields keep their earlier values.
        if (item == null)
        {
            config.lipstickEnabled = false
            return
        }

        config.lipstickEnabled = true
        config.lipstickColor = item.color.toArgb()
        config.lipstickIntensity = currentValue

        // This local shadows the selectedStyle property. All the style parameters are copied from
        // the same snapshot.
        val selectedStyle = getSelectedStyle()
        config.lipstickStyle = selectedStyle.style
        config.lipstickFeatherScale = selectedStyle.featherScale
        config.lipstickGradientExponent = selectedStyle.gradientExponent
        config.lipstickLinerWidthScale = selectedStyle.linerWidthScale
        config.lipstickLinerIntensity = selectedStyle.linerIntensity
        config.lipstickLinerPosition = selectedStyle.linerPosition
    }
}
