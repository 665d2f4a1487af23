/*
 * Runs a skin-retouching panel. It builds a list of adjustable effects, keeps their levels in the
 * shared cache.values map keyed by effect type, and asks controller to render after each change.
 * Compose state holders carry the selected item, slider setup, pro flag and panel mode into
 * ControllerContent, which picks a landscape or portrait layout and routes user events back to the
 * handle methods. Slider drags update levels without rendering, and touch end renders and
 * refreshes the unlock requirement. Cache key 1000 stores the panel mode, and type 2 is seeded at
 * 0.5.
 */
package com.ralbenex.bodybeautify.controller.skin

import android.graphics.RectF
import android.view.View
import androidx.annotation.FloatRange
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.SliderBodyController
import com.ralbenex.commont.base.windowadapter.WindowMode
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import unnamed.BeautyEffectMapper
import unnamed.BeautyFaceFunctionConfirm
import unnamed.BodyTagController
import unnamed.DeviceInfo
import unnamed.ListItemData
import unnamed.LogUtils2
import unnamed.OrgDrawProxyView
import unnamed.PainterSliderState
import unnamed.SingleParameterData
import unnamed.SkinContentCallbacks
import unnamed.SkinContentLandscape
import unnamed.SkinContentPortrait
import unnamed.SkinContentState
import unnamed.BeautyParamStore
import unnamed.SliderScope
import unnamed.TipPreferences
import unnamed.createSliderState

class ComposeSkinController(body: FragmentBodyBeautifyBinding, view: OrgDrawProxyView, beauty: BodyTagController) :
    SliderBodyController(body, view, beauty) {

    /**
     * One list row. isFirst stays true until the item is clicked after the last commitItemChanges.
     * isVipChanged is true only for VIP items whose data reports a change.
     */
    data class SkinEffectItem(
        val nameRes: Int,
        val iconRes: Int,
        override val data: SingleParameterData,
        val needVip: Boolean = false,
        var isFirst: Boolean = true,
        var showRedDot: Boolean = false
    ) : ListItemData {
        override fun nameRes() = nameRes
        override fun iconRes() = iconRes
        override fun isVip(): Boolean = needVip
        override fun hasRedDot(): Boolean = showRedDot
        override val dataType: Int get() = data.getType()
        fun isVipChanged(): Boolean = needVip && data.hasChange()
    }

    /**
     * Items share mutable SingleParameterData, so after a level is mutated the entry is replaced
     * with copy() to record a write in this snapshot list.
     */
    private val effectItems = androidx.compose.runtime.mutableStateListOf<SkinEffectItem>()

    /**
     * Index into effectItems. Readers use getOrNull, so an out-of-range index makes them do
     * nothing.
     */
    private val _selectedIndex = androidx.compose.runtime.mutableIntStateOf(0)
    private var selectedIndex: Int
        get() = _selectedIndex.intValue
        set(value) { _selectedIndex.intValue = value }

    private val _proEnabled = androidx.compose.runtime.mutableStateOf(false)
    private var proEnabled: Boolean
        get() = _proEnabled.value
        set(value) { _proEnabled.value = value }

    /**
     * Panel mode 0 or 1, mirrored as a float under cache key 1000.
     */
    private val _panelMode = androidx.compose.runtime.mutableIntStateOf(0)
    private var panelMode: Int
        get() = _panelMode.intValue
        set(value) { _panelMode.intValue = value }

    /**
     * Null until refreshSliderConfig finds a selected item. It is rebuilt whenever the selection
     * or the item's level changes.
     */
    private val _sliderConfig = androidx.compose.runtime.mutableStateOf<PainterSliderState?>(null)
    private var sliderConfig: PainterSliderState?
        get() = _sliderConfig.value
        set(value) { _sliderConfig.value = value }

    /**
     * The title is also the key for the tutorial lookup in setupComposeContent and the sign passed
     * in showTutorial.
     */
    override fun getTitle() = "美肤"

    override fun getLockedIds() =
        intArrayOf(1)

    /**
     * Appends one item per skin entry, mapping its key to a numeric type. Every item starts with
     * isFirst true, and its red dot comes from FuEffectAdapter.
     */
    override fun onBindContent() {
        effectItems.addAll(BeautyParamStore.skinBeautyList().map { info ->
            val type = BeautyEffectMapper.INSTANCE.keyToId(info.key)
            SkinEffectItem(
                info.nameId,
                info.imageId,
                SingleParameterData(type),
                info.isNeedVip,
                true,
                FuEffectAdapter.hasRedDot(FuEffectAdapter.TYPE_SKIN, type)
            )
        })
    }

    override fun hasChanges(): Boolean = cache.hasChange()

    override fun shouldDrawDefault(): Boolean = super.shouldDrawDefault()

    fun isComposeController(): Boolean = true

    fun onDisplayRectChanged(rect: RectF) {
    }

    /**
     * commitItemChanges must run before resetEffects, because resetEffects rebuilds the cache from
     * the item levels it has just reset.
     */
    private fun resetAndShow() {
        commitItemChanges()
        selectedIndex = 0
        panelMode = 0
        beginTracking()
        resetState()
        resetEffects()
        getOrCreateViewModel().controllerBottomBar().visibility = View.VISIBLE
    }

    /**
     * With force false, an unchanged cache leaves the primary selection as it was instead of
     * clearing it.
     */
    private fun updateChangeState(force: Boolean = true) {
        if (!cache.hasChange()) {
            if (force) setPrimarySelected(false)
        } else {
            setPrimarySelected(true)
        }
    }

    // Parameters with a non-zero default use a centered slider (-50..50).
    @FloatRange(0.0, 1.0)
    private fun toAbsoluteValue(data: SingleParameterData, percent: Float): Float {
        // Example: a zero-default item at 30 gives 0.3, while a centered item at -20 gives 0.3 and
        // at 0 gives 0.5.
        return if (data.getDefaultLevel() == 0f) {
            percent / 100f
        } else {
            (percent + 50f) / 100f
        }
    }

    /**
     * Only user changes count. The snapshot is taken before the mode is written to key 1000 and
     * rendered.
     */
    private fun handleIndicatorChanged(newIndicatorValue: Int, fromUser: Boolean) {
        if (!fromUser) return
        saveSnapshot()
        panelMode = newIndicatorValue
        cache.values.put(1000, newIndicatorValue.toFloat())
        controller.setTarget(cache).launchRender(true)
        updateChangeState(false)
    }

    /**
     * The confirm helper is reset before the dialog appears. The actual reset runs only when the
     * user confirms, and nothing is shown if the fragment or dialog is null.
     */
    private fun handleResetClick() {
        BeautyFaceFunctionConfirm.INSTANCE.reset()

        rootBinding.fragment?.discardConfirmDialog?.withOnConfirm {
            resetAndShow()
        }?.show()
    }

    /**
     * Ignored while the default image is drawn. Pro is enabled only for type 1 items. On the first
     * click of a VIP item, the slider is preset to 25 and rendered: a zero-default item gets level
     * 0.25 and a centered item gets 0.75.
     */
    private fun handleItemClick(index: Int, item: SkinEffectItem) {
        if (shouldDrawDefault()) return
        selectedIndex = index
        if (item.showRedDot) {
            item.showRedDot = false
            TipPreferences.disableTip("skin_${item.data.getType()}")
        }
        refreshSliderConfig()
        updateProEnabled(item.data.getType() == 1)
        if (item.isFirst) {
            item.isFirst = false
            if (item.needVip) {
                saveSnapshot()
                sliderConfig?.coerceAndSetValue(25f)
                applySliderValue(toAbsoluteValue(item.data, 25f), true, true)
                refreshChangeState()
            }
        }
    }

    /**
     * Commits the final drag value with rendering and change display, then ends tracking and
     * recomputes whether unlock is required.
     */
    private fun handleSliderTouchEnd(state: SliderScope) {
        val item = effectItems.getOrNull(selectedIndex) ?: return
        applySliderValue(toAbsoluteValue(item.data, state.getValue()), true, true)
        stopSliderTracking()
        refreshChangeState()
    }

    /**
     * The snapshot is saved once at drag start, before any value changes.
     */
    private fun handleSliderTouchStart(state: SliderScope) {
        if (!shouldDrawDefault()) {
            startSliderTracking()
            saveSnapshot()
        }
    }

    /**
     * Mid-drag updates store the level in the item and the cache but pass render false and leave
     * the primary selection unchanged when nothing changed.
     */
    private fun handleSliderValuesChange(state: SliderScope, percent: Float, fromUser: Boolean) {
        if (!fromUser) return
        effectItems.getOrNull(selectedIndex)
            ?: return
        val absValue = toAbsoluteValue(effectItems[selectedIndex].data, percent)
        applySliderValue(absValue, showHasChange = false, render = false)
    }

    private fun hasModifiedItems(): Boolean = effectItems.any { it.isVipChanged() }

    /**
     * Clearing and then refilling only from item types drops key 1000, so the panel mode value is
     * removed from the cache.
     */
    private fun resetEffects() {
        cache.values.clear()
        effectItems.forEach { cache.values.put(it.data.getType(), it.data.getLevel()) }
        refreshSliderConfig()
        controller.setTarget(cache).launchRender(true)
        setPrimarySelected(cache.hasChange())
        proEnabled = false
    }

    /**
     * If the cache has changed, the primary button is selected. Otherwise it is deselected only
     * when showHasChange is true, and left as is in all other cases.
     */
    private fun applySliderValue(absoluteValue: Float, showHasChange: Boolean = true, render: Boolean) {
        val index = selectedIndex
        val item = effectItems.getOrNull(index) ?: return
        item.data.setLevel(absoluteValue)
        cache.values.put(item.data.getType(), item.data.getLevel())
        effectItems[index] = item.copy()
        controller.setTarget(cache).launchRender(render)
        when {
            cache.hasChange() -> setPrimarySelected(true)
            showHasChange -> setPrimarySelected(false)
        }
    }

    /**
     * The IO coroutine reads every stored class name and shows the tutorial view on the main
     * thread only if the title is among them.
     */
    override fun setupComposeContent() {
        proEnabled = false
        // Toggle the tutorial tip depending on whether this feature's title is stored.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val dao = TelsaTecDatabase.getDatabase(rootBinding.root.context).getStickersIdDao()
            val dates = dao.getAll().map { it.className }
            withContext(Dispatchers.Main){
                bindingHolder.getTutorialView()?.visibility = if (dates.contains(getTitle())) View.VISIBLE else View.GONE
            }
        }

        super.setupComposeContent()

        panelMode = 0

        cache.values.clear()
        
        // Seeds type 2 at 0.5, matching the level commitItemChanges gives type 2 items on the next
        // line.
        cache.values.put(2, 0.5f)
        commitItemChanges()
        selectedIndex = 0
        controller.setTarget(cache).launchRender()
        refreshSliderConfig()
        setPrimarySelected(cache.hasChange())
    }

    override fun showTutorial() {
        super.showTutorial()
        rootBinding.fragment?.start(TutorialDetailFragment.newInstance(sign = getTitle()))
    }

    /**
     * Pulls levels back from the cache, using each item's default where its type is missing.
     * Values are cast to Float.
     */
    override fun refreshSliderView() {
        val beautify = cache.values

        val newItems = effectItems.map { item ->
            val originalValue = if (beautify.indexOfKey(item.data.getType()) < 0) {
                item.data.getDefaultLevel()
            } else {
                beautify[item.data.getType()] as Float
            }
            item.data.setLevel(originalValue)
            item.copy()
        }
        effectItems.clear()
        effectItems.addAll(newItems)

        refreshSliderConfig()
        val hasChange = cache.hasChange()
        LogUtils2.debug("changeUIState", "hasChange:$hasChange", cache)
        setPrimarySelected(hasChange)
        // A missing key 1000 reads as 0, giving mode 0, and any stored value of 0.5 or more gives
        // mode 1.
        panelMode = if (cache.values
                .get(1000, 0f) as Float >= 0.5f
        ) 1 else 0
    }

    /**
     * Changed items are reset to their default, and type 2 items are set to 0.5 in both branches.
     * All items get isFirst true, so the VIP preset in handleItemClick applies again.
     */
    fun commitItemChanges() {
        effectItems.forEachIndexed { idx, item ->
            if (item.data.hasChange()) {
                item.data.resetLevel()
                if (item.data.getType() == 2){
                    item.data.setLevel(0.5f)
                }
            }else{
                if (item.data.getType() == 2){
                    item.data.setLevel(0.5f)
                }
            }
            effectItems[idx] = item.copy(isFirst = true)
        }
    }

    private fun updateProEnabled(enabled: Boolean) {
        // Pro also requires a device performance level of at least 4.
        proEnabled = DeviceInfo.performanceLevel >= 4 && enabled
    }

    /**
     * Example: a zero-default item at level 0.37 starts at 37 on 0..100, while a centered item at
     * level 0.8 starts at 30 on -50..50, shown as -100..100.
     */
    private fun refreshSliderConfig() {
        val select = selectedIndex
        val item = effectItems.getOrNull(select) ?: return
        if (item.data.getDefaultLevel() == 0f) {
            sliderConfig = createSliderState(
                valueRange = 0f..100f,
                mappedRange = 0f..100f,
                initialValue = (item.data.getLevel() * 100f).roundToInt().toFloat(),
                step = 1f
            )
        } else {
            sliderConfig = createSliderState(
                valueRange = -50f..50f,
                mappedRange = -100f..100f,
                initialValue = (item.data.getLevel() * 100f - 50f).roundToInt().toFloat(),
                step = 1f,
                fallbackValue = 0f
            )
        }
    }

    /**
     * Sets the next button's selection and then recomputes whether unlock is required.
     */
    override fun undoStateChange(selected: Boolean) {
        bindingHolder.nextButton().isSelected = selected
        refreshChangeState()
    }

    fun refreshChangeState() {
        // Unlock is required while VIP items have changed data.
        setUnlockRequired(hasModifiedItems())
    }

    @androidx.compose.runtime.Composable
    override fun ControllerContent(mode: Int) {
        // Reading the state values here makes the content recompose when any of them changes.
        val isLandscape = WindowMode.Companion.getWPA(mode)
        val state = SkinContentState(
            proEnabled = proEnabled,
            panelMode = panelMode,
            effectItems = effectItems,
            selectedIndex = selectedIndex,
            sliderConfig = sliderConfig,
        )
        // Keyed on this controller, so the callback references stay the same across
        // recompositions.
        val callbacks = androidx.compose.runtime.remember(this) {
            SkinContentCallbacks(
                onIndicatorChanged = ::handleIndicatorChanged,
                onResetClick = ::handleResetClick,
                onItemClick = ::handleItemClick,
                onSliderValuesChange = ::handleSliderValuesChange,
                onSliderTouchStart = ::handleSliderTouchStart,
                onSliderTouchEnd = ::handleSliderTouchEnd,
            )
        }
        if (isLandscape) {
            SkinContentLandscape(state, callbacks)
        } else {
            SkinContentPortrait(state, callbacks)
        }
    }


}
