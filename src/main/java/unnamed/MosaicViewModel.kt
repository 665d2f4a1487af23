/*
 * Keeps the state behind a mosaic tool: a list of mosaic items, the item in use, a two-tab
 * selection, and two sliders whose changes are forwarded to the item in use. The sliders are
 * reached through a ToolSettings object. Once both the GL helper and bitmap providers have been
 * set, init binds each new current item to those settings. The level slider's value is saved per
 * tab on each tab switch and restored for the tab being entered. Composables that remember a grid
 * or list state also run a one-time pass that picks the item matching an initial material.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.ralbenex.commont.utils.ScrollUtils
import com.ralbenex.photoeraser.searchmaterial.MosaicMaterial
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

class MosaicViewModel(
    context: Context,
    mosaicSizeRang: ClosedFloatingPointRange<Float>,
    private var initialMaterial: MosaicMaterial?
) {
    private var offScreenProvider: (() -> OffScreenGLSurfaceHelper)? = null
    private var inputBitmapProvider: (() -> Bitmap)? = null
    private var defaultInitDone = false
    private val providersReady = mutableStateOf(false)
    private val expandedState = mutableStateOf(false)

    val items by lazy { createItems(context, mosaicSizeRang) }
    /**
     * Reading items here builds the list during construction, and first() throws if it is empty.
     * Because this is snapshot state, each assignment is seen by the snapshotFlow in init.
     */
    var currentItem by mutableStateOf(items.first()) //当前正在使用的 非Null
        private set

    /**
     * Backed by Compose int state so readers follow tab changes; index is only an alias for it.
     */
    private val selectedIndexState = mutableIntStateOf(0)
    var selectedIndex: Int
        get() = selectedIndexState.intValue
        set(value) {
            selectedIndexState.intValue = value
        }
    val index: Int
        get() = selectedIndex

    /**
     * Called from selectIndex after selectedIndex changes and before the new tab's level is
     * restored.
     */
    var onSelectionChanged: ((Int) -> Unit)? = null
    /**
     * Counts addItem calls, including the one made by initDefaultMosaic.
     */
    var usageCount = 0
        private set

    val sizeSlider by lazy {
        createSliderState(40f..300f, 1f..100f).apply {
            enabled = true
            withLinearValue(25f)
            setOnValueChangeListener { _, value, _ -> onSizeSliderChange(value) }
        }
    }

    val levelSlider by lazy {
        createSliderState(0f..100f, 0f..100f).apply {
            enabled = true
            withLinearValue(50f)
            setOnValueChangeListener { slider, value, _ -> onLevelSliderChange(slider, value) }
        }
    }

    /**
     * Saved level per tab index; a tab with no entry falls back to the level slider's
     * valueOfLinear(50f) in getSavedSize.
     */
    private val levelMap by lazy { createLevelMap() }
    val settings by lazy { createSettings() }

    /**
     * The two values the items follow (see [ToolSettings]): the level slider's and the size
     * slider's. Reading settings also builds both sliders at construction.
     */
    var level: Float
        get() = settings.positionInput().getValue()
        set(value) = settings.positionInput().setValueProgrammatically(value)
    var size: Float
        get() = settings.offsetInput().getValue()
        set(value) = settings.offsetInput().setValueProgrammatically(value)

    /** True while the layer holds drawn mosaic; setting it false goes back to the brush. */
    var isExpanded: Boolean
        get() = expandedState.value
        set(expanded) {
            // The value is stored before collapseIfNotExpanded reads it back; setting true leaves
            // the selection as it is.
            expandedState.value = expanded
            collapseIfNotExpanded()
        }

    fun getSavedSize(index: Int = this.index): Float =
        levelMap.get(index, levelSlider.valueOfLinear(50f))

    fun putLevelSize(index: Int = this.index, level: Float) {
        levelMap.put(index, level)
    }

    fun selectIndex(tabIndex: Int) {
        // Reselecting the current tab returns here, so nothing is saved, reported or restored.
        if (selectedIndex == tabIndex) return
        // This must run before selectedIndex changes, since index is the old tab here. For
        // example, on tab 0 at level 70, selectIndex(1) stores 70 for tab 0, then sets level from
        // tab 1's saved value or the valueOfLinear(50f) default.
        putLevelSize(index, level)
        selectedIndex = tabIndex
        onSelectionChanged?.invoke(tabIndex)
        level = getSavedSize(tabIndex)
    }

    fun toggleSelection() {
        // Any index other than 0 leads to 0.
        selectIndex(if (selectedIndex == 0) 1 else 0)
    }

    fun collapseIfNotExpanded() {
        if (!isExpanded) {
            selectIndex(0)
        }
    }

    fun addItem(item: ItemModel) {
        // A new item forces the brush tab, first saving the current tab's level through
        // selectIndex.
        if (index == 1) {
            selectIndex(SourceMode.BRUSH)
        }
        // Assigning a different item makes the collector in init bind it to settings.
        currentItem = item
        usageCount++
    }

    fun setOffScreenProvider(provider: () -> OffScreenGLSurfaceHelper) = apply {
        offScreenProvider = provider
        // providersReady turns true only once both providers are set, in either order; init waits
        // on it.
        providersReady.value = inputBitmapProvider != null
    }

    fun setInputBitmapProvider(provider: () -> Bitmap) = apply {
        inputBitmapProvider = provider
        providersReady.value = offScreenProvider != null
    }

    private fun provideInputBitmap(): Bitmap {
        return (inputBitmapProvider?.invoke() ?: error("InputBitmapProvider is null"))
    }

    private fun provideOffScreenGLSurfaceHelper(): OffScreenGLSurfaceHelper {
        return (offScreenProvider?.invoke()
            ?: error("OffScreenGLSurfaceHelperProvider is null"))
    }

    @Composable
    fun init() {
        // Keyed on this view model, so the effect restarts only for a different instance.
        LaunchedEffect(this) {
            try {
                // Wait until both providers have been set
                if (!providersReady.value) {
                    // Suspends until the flag turns true; an exception while waiting is logged,
                    // and collection still starts.
                    snapshotFlow { providersReady.value }.first { it }
                }
            } catch (e: Exception) {
                LogUtils2.error(e)
            }
            // distinctUntilChanged skips reassignments of the same item, and collectLatest cancels
            // the block for an older item when a newer one arrives.
            snapshotFlow { currentItem }
                .distinctUntilChanged()
                .collectLatest { it.bind(settings) }
        }
    }

    private suspend fun initDefaultMosaic(mosaicAcquiredAt: suspend (Int) -> Unit) = kotlin.runCatching {
        if (!defaultInitDone) {
            // Set before the search, so the default mosaic is applied at most once per view model
            // even if both remember functions run.
            defaultInitDone = true
            val mm = initialMaterial
            if (mm != null) {
                initialMaterial = null
                val list = items
                for (it in list.indices) {
                    val mItem = list[it]
                    if (mItem.type == mm.mosaicType) {
                        // Type 4 items also need a matching res; other types match on type alone.
                        if ((mItem.type == 4 && (mItem as MosaicImageItem).res != mm.res)) continue
                        addItem(mItem)
                        mosaicAcquiredAt(it)
                        return@runCatching
                    }
                }
                // Reached only when no item matched; runCatching turns this, or any failure from
                // addItem or the callback, into a logged failure without rethrowing.
                throw IllegalStateException("not Mosaic $mm")
            }
        }
    }.onFailure { throwable -> LogUtils2.error("initDefaultMosaic fail", throwable) }

    @Composable
    fun rememberMosaicLazyGridState(): LazyGridState {
        val listState = rememberLazyGridState()
        LaunchedEffect(this) {
            // No scroll is wanted here, so the callback does nothing.
            initDefaultMosaic {}
        }
        return listState
    }
    @Composable
    fun rememberMosaicListState(): LazyListState {
        val listState = rememberLazyListState()
        LaunchedEffect(this) {
            // Scrolls the list to the index of the matched item.
            initDefaultMosaic { existingMosaicIndex -> ScrollUtils.smoothScrollToItem(listState, existingMosaicIndex) }
        }
        return listState
    }

    /**
     * References, not results, are passed: each call reads the provider held at that moment and
     * throws IllegalStateException if it is still null.
     */
    private fun createItems(
        context: Context,
        range: ClosedFloatingPointRange<Float>
    ) = MosaicUtils.createMosaicItems(
        context,
        range,
        this::provideOffScreenGLSurfaceHelper,
        this::provideInputBitmap
    )

    private fun createLevelMap() =
        SparseArray<Float>()

    private fun createSettings(): ToolSettings {
        return object : ToolSettings {
            override fun positionInput(): SliderScope = levelSlider

            override fun offsetInput(): SliderScope = sizeSlider
        }.apply {
            // These run after each slider's own withLinearValue call, so size starts at
            // valueOfLinear(25f) and level at valueOfLinear(100f).
            offsetInput().setValueProgrammatically(sizeSlider.valueOfLinear(25f))
            positionInput().setValueProgrammatically(levelSlider.valueOfLinear(100f))
        }
    }

    // The listener hands its own slider and value: it first runs while the slider is still being
    // built, so it must not read the slider (or settings) back.
    private fun onLevelSliderChange(slider: SliderScope, value: Float) {
        // Normalizes to a fraction: the offset from the range start divided by rangeLength. For
        // example, a range starting at 20 with a rangeLength of 80 and a value of 60 gives 0.5.
        currentItem.updateFraction((value - slider.getValueRange().start) / MosaicUtils.rangeLength(slider.getValueRange()))
    }

    private fun onSizeSliderChange(value: Float) {
        // The size value reaches the item raw, unlike the level, which is normalized.
        currentItem.updateOffset(value)
    }

    /**
     * SOURCE retention keeps this annotation out of compiled classes; its constants name the two
     * tab indices, and addItem falls back to BRUSH.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SourceMode {
        companion object {
            const val BRUSH = 0
            const val IRREGULAR = 1
        }
    }
}
