/*
 * Holds the Compose UI state of a watermark text editor and forwards style changes to a delegate
 * that implements the same callbacks. Setting delegate moves a draw listener from the old
 * delegate's provider to the new one, then syncs currentItem and currentFont from the current
 * draw. Fonts come from a paged FontBean flow backed by the database and a remote mediator.
 * prepareFontFlow must run in composition before checkFontCache and onDrawChanged can look up
 * fonts, because both return early until the paging items exist. Slider, colour and grid states
 * are created lazily on first access.
 */
package unnamed

import android.content.Context
import android.text.Layout

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.filter

import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.FontBean
import com.ralbenex.database.paging.FontRemoteMediator
import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class WatermarkState(private val context: Context): WatermarkStateCallbacks {

    /**
     * The listener is removed from the previous delegate before the field changes, so the old
     * provider stops calling onDrawChanged. onDrawChanged is then called by hand with the new
     * provider's value, so the state matches the current draw without waiting for a change.
     * Assigning null only detaches.
     */
    var delegate: WatermarkStateCallbacks? = null
        set(value) {
            field?.watermarkDrawProvider?.removeListener(drawListener)
            field = value
            if (value != null) {
                checkFontCache()
                value.watermarkDrawProvider.addListener(drawListener)
                onDrawChanged(value.watermarkDrawProvider.value)
            }
        }

    /**
     * Assigned only by prepareFontFlow, and each reader checks isInitialized first.
     */
    private lateinit var fontLazyPagingItems: LazyPagingItems<FontBean>
    /**
     * Latest font passed to selectFont, kept by reference for the identity check after its
     * typeface loads.
     */
    private var pendingFont: FontBean? = null

    var currentFont by mutableStateOf<FontBean?>(null)

    /** The selected watermark (null when none is). */
    var currentItem by mutableStateOf<WatermarkDraw?>(null)
        private set

    var watermarkInfo by mutableStateOf<WatermarkInfo?>(null)
    var selectedIndex by mutableIntStateOf(0)

    val gridState by lazy { createGridState() }
    val strokeState by lazy { createShadowState() }
    val colorPickerState by lazy { createColorPickerState() }
    val textColorState by lazy { createTextColorState() }

    val fontFlow by lazy { createFontFlow() }

    val opacityRange by lazy { createOpacityRange() }
    val sizeRange by lazy { createSizeRange() }
    val shadowState by lazy { createStrokeState() }
    val offsetRange by lazy { createOffsetRange() }
    val shadowColorState by lazy { createShadowColorState() }
    val labelTextStyle by lazy { createLabelTextStyle() }

    val tintFilter = ColorFilter.tint(Color(0xFF3D73FF))

    var focusRequester: FocusRequester? = null

    var isEnabled by mutableStateOf(false)
        private set

    /** True while the text editor is shown (the panels otherwise). */
    var enabled: Boolean
        @JvmName("getEnabledValue") get() = isEnabled
        @JvmName("setEnabledValue") set(value) = updateEnabled(value)

    /** Turning the outline on applies the outline panel's colour and width. */
    var outlineEnabled: Boolean = false
        set(value) {
            field = value
            if (value) applyDefaultStyle()
        }

    var textAlignment: Layout.Alignment by mutableStateOf(Layout.Alignment.ALIGN_CENTER)

    var active: Boolean = false

    /**
     * The tip preference under this key sets the starting value of resetStyleVisible, and
     * resetStyle turns both off.
     */
    private val resetStyleKey = "ResetStyle"
    var resetStyleVisible by mutableStateOf(
        TipPreferences.shouldShowTip(resetStyleKey)
    )

    private val drawListener = ObservableRef.Listener<WatermarkDraw?> { _, new ->
        onDrawChanged(new)
    }

    /**
     * Unlike the other overrides, this one throws IllegalStateException when delegate is null
     * instead of doing nothing.
     */
    override val watermarkDrawProvider: ObservableRef<WatermarkDraw?>
        get() = delegate?.watermarkDrawProvider
            ?: error("watermarkStateListener is null")

    /**
     * Each override below forwards to delegate and does nothing while it is null. The two query
     * methods return false in that case.
     */
    override fun reset() {
        delegate?.reset()
    }

    override fun setBorderColor(color: Int) {
        delegate?.setBorderColor(color)
    }

    override fun setBorderWidth(value: Int) {
        delegate?.setBorderWidth(value)
    }

    override fun setLineSpacing(value: Float) {
        delegate?.setLineSpacing(value)
    }

    override fun setLetterSpacing(value: Float) {
        delegate?.setLetterSpacing(value)
    }

    override fun setTextSize(size: Float) {
        delegate?.setTextSize(size)
    }

    override fun setAlignment(alignment: Layout.Alignment) {
        // Stored locally even without a delegate, so the UI still shows the chosen alignment.
        this.textAlignment = alignment
        delegate?.setAlignment(alignment)
    }

    override fun setTextColor(color: Int) {
        delegate?.setTextColor(color)
    }

    override fun setWatermarkText(text: String) {
        delegate?.setWatermarkText(text)
    }

    override fun isFontCached(item: FontBean): Boolean {
        return delegate?.isFontCached(item) ?: false
    }

    override suspend fun loadTypeface(bean: FontBean?): Boolean {
        return delegate?.loadTypeface(bean) ?: false
    }

    /**
     * The transition is logged as old->new, for example false->true, before isEnabled changes, so
     * the log shows the previous value.
     */
    fun updateEnabled(value: Boolean) {
        val config = LogUtils2.config
        val ownerId = config.ownerId()
        if (config.isEnabled) {
            // Temporarily adjust the logger's caller offset, restoring it afterwards if nobody else changed it
            val savedOffset: Int
            val savedOwner: Int
            synchronized(config) {
                savedOffset = config.stackOffset
                savedOwner = config.ownerId()
            }
            config.stackOffset = 1
            config.stackOffset = ownerId
            try {
                LogUtils2.log("=============>${isEnabled}->$value")
            } finally {
                synchronized(config) {
                    if (config.stackOffset == 1 && config.ownerId() == ownerId) {
                        config.stackOffset = savedOffset
                        config.stackOffset = savedOwner
                    }
                }
            }
        }
        // Updated whether or not logging is enabled.
        isEnabled = value
    }

    /**
     * Reading shadowColorState and offsetRange creates them if needed. The width is truncated by
     * toInt, so a slider value of 12.7 gives 12.
     */
    fun applyDefaultStyle() {
        setBorderColor(shadowColorState.currentColor.toArgb())
        setBorderWidth(offsetRange.value.toInt())
    }

    /**
     * colorPickerState gives alpha as 0–255, which is scaled to 0–1 (128 gives about 0.502), with
     * coerceIn catching values outside that range. The RGB of textColorState is kept and sent with
     * this alpha as the text colour.
     */
    fun applyShadowOpacity() {
        val alpha = colorPickerState.getAlpha()
        val value = (alpha / 255f).coerceIn(0f, 1f)
        val color = textColorState.currentColor
        val withAlpha = Color(color.red, color.green, color.blue, value)
        setTextColor(withAlpha.toArgb())
    }

    /**
     * Raw slider values are passed on: opacityRange to letter spacing and sizeRange to line
     * spacing. The formatters further down label these same sliders.
     */
    fun applyOpacityAndSize() {
        setLetterSpacing(opacityRange.value)
        setLineSpacing(sizeRange.value)
    }

    /**
     * Returns at once when the ids match, including null against null. currentFont changes only if
     * loadTypeface reports true.
     */
    fun selectFont(scope: CoroutineScope, bean: FontBean?) {
        if (bean?.id == currentFont?.id ) return
        pendingFont = bean
        scope.launch {
            val cached = loadTypeface(bean)
            // Only apply if no other font was selected meanwhile
            if (cached && pendingFont === bean) {
                currentFont = bean
            }
        }
    }

    fun refreshFromScope(scope: CoroutineScope) {
        reset()
    }

    /**
     * Restores the delegate's style one call at a time. The font reset goes through selectFont, so
     * currentFont becomes null only if loadTypeface(null) returns true.
     */
    fun resetAll(scope: CoroutineScope) {
        selectFont(scope,null)
        setTextColor(Color.Black.toArgb())
        setLetterSpacing(0f)
        setLineSpacing(0f)
        setBorderColor(Color.Transparent.toArgb())
        setBorderWidth(0)
        setAlignment(Layout.Alignment.ALIGN_CENTER)
    }

    /**
     * cacheState 0 means unchecked, 1 cached and -1 not cached. Only items still at 0 are queried,
     * and only items already in the loaded snapshot are covered.
     */
    fun checkFontCache() {
        if (!::fontLazyPagingItems.isInitialized) return
        val items = fontLazyPagingItems.itemSnapshotList.items
        LogUtils2.log("checkFontCache", items.size)
        items.forEach {
            if (it.cacheState.value == 0) {
                it.cacheState.value = if (isFontCached(it)) 1 else -1
            }
        }
    }

    fun resetStyle() {
        TipPreferences.disableTip(resetStyleKey)
        resetStyleVisible = false
    }

    /**
     * With no draw, currentFont is cleared. Otherwise the applied font id is matched against
     * loaded items, so currentFont becomes null when that font's page has not loaded.
     */
    private fun onDrawChanged(draw: WatermarkDraw?) {
        currentItem = draw
        if (draw == null) {
            currentFont = null
            return
        }
        if (!::fontLazyPagingItems.isInitialized) return
        val fontId = draw.textConfig().appliedFontId()
        currentFont = fontLazyPagingItems.itemSnapshotList.items
            .firstOrNull { it.id == fontId }
    }

    private fun createGridState() = LazyGridState()

    private fun createShadowState() = HueSlider()

    private fun createColorPickerState() = ColorPicker()

    /**
     * Seeded from strokeState's current hue, so first access also creates strokeState.
     */
    private fun createTextColorState() = HueSliderState2(strokeState.currentHue())

    private fun createStrokeState() = HueSlider()

    /**
     * Seeded from shadowState's current hue, so first access also creates shadowState.
     */
    private fun createShadowColorState() = HueSliderState2(shadowState.currentHue())

    private fun createOpacityRange() = IndexedSlider(0f..1f, 0f, 0.05f)

    private fun createSizeRange() = IndexedSlider(0f..100f, 0f, 1f)

    private fun createOffsetRange() = IndexedSlider(0f..26f, step = 1f)

    private fun createLabelTextStyle() = TextStyle(
        color = Color(0xCC0F172A),
        fontSize = 12.sp
    )

    private fun createFontPagingSource(
        region: String,
        locale: String
    ) = TelsaTecDatabase.getDatabase(context).getFontDao().getPagingSource(
        region,
        locale,
        FONT_TYPE
    )

    /**
     * Region and locale both follow AppFeatures.isDomestic and go to both the mediator and the
     * paging source, so the network fetch and the database query use the same keys. Pages hold 20
     * items, and the factory builds a fresh paging source each time Pager asks for one.
     */
    @OptIn(ExperimentalPagingApi::class)
    private fun createFontFlow(): Flow<PagingData<FontBean>> {
        val region = if (AppFeatures.isDomestic()) "domestic" else "foreign"
        val locale = if (AppFeatures.isDomestic()) "zh" else "en"
        return Pager(
            config = PagingConfig(pageSize = 20),
            remoteMediator = FontRemoteMediator(
                TelsaTecDatabase.getDatabase(context),
                RetrofitFactory.instance.getRetrofit("https://service.example/").create(MaterialApi::class.java),
                region,
                locale
            ),
            pagingSourceFactory = { createFontPagingSource(region, locale) }
        ).flow
            .map { pagingData ->
                // Keeps every item; only resolves the cache state of each one on the way
                pagingData.filter {
                    // Without a delegate, cacheState stays at 0 so checkFontCache can resolve it
                    // later. Because of flowOn, these isFontCached calls run on the IO dispatcher.
                    delegate?.run {
                        if (it.cacheState.value == 0) {
                            it.cacheState.value = if (isFontCached(it)) 1 else -1
                        }
                    }
                    true
                }
            }.flowOn(Dispatchers.IO)
    }

    /**
     * Before prepareFontFlow has run, each call collects fontFlow without storing the result, so
     * the field stays unset.
     */
    @Composable
    fun getLazyPagingItems(): LazyPagingItems<FontBean> {
        return if (::fontLazyPagingItems.isInitialized)
            fontLazyPagingItems
        else
            fontFlow.collectAsLazyPagingItems()
    }

    /** Label of the line spacing slider. */
    fun getSizeFormatter(): (Float) -> String = { it.roundToInt().toString() }

    /** Label of the letter spacing slider (in hundredths of an em). */
    fun getOpacityFormatter(): (Float) -> String = { (it * 100f).roundToInt().toString() }

    /**
     * Must be called from composition. It reassigns the field on each recomposition, and it is
     * what lets checkFontCache and onDrawChanged find fonts.
     */
    @Composable
    fun prepareFontFlow() {
        fontLazyPagingItems = fontFlow.collectAsLazyPagingItems()
    }

    private companion object {
        /** The font type FontRemoteMediator asks the server for and stores. */
        const val FONT_TYPE = "knockout"
    }
}
