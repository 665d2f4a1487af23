/*
 * Runs the face-reshaping panel. It keeps Compose state for the category tabs, the effect list of
 * the selected category, the slider and an intensity indicator. Every adjustment is written into
 * the shared cache, keyed by effect type, before the controller is asked to render. Each category
 * type lazily gets an ItemsHolder cached in effectGroups, while effectItems holds copies of the
 * active holder's items. setupComposeContent has to run first to fill the categories and seed the
 * cache, and refreshSliderView later pushes cached values back into every holder built so far.
 */
package unnamed

import android.graphics.RectF
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View
import androidx.annotation.FloatRange
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.util.forEach
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.SliderBodyController
import com.ralbenex.bodybeautify.controller.skin.FuEffectAdapter
import com.ralbenex.commont.base.windowadapter.WindowMode
import unnamed.SliderScope
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import com.ralbenex.body.R as BodyR
import com.ralbenex.fu.R as FuR

/**
 * 面部重塑功能的控制器
 */
class FacialRemodelingController2(
    binding: FragmentBodyBeautifyBinding,
    proxyView: OrgDrawProxyView,
    tagController: BodyTagController
) : SliderBodyController(binding, proxyView, tagController) {

    /**
     * Timestamp of the last accepted effect click; it is updated even when the click is then
     * dropped because loading is in progress.
     */
    private var lastClickTime: Long = 0
    private val CLICK_INTERVAL_MS = 200L // 效果项点击的最小时间间隔

    /**
     * 当前激活的分类列表
     */
    private val categories = mutableStateListOf<CategoryItem>()

    /**
     * 当前选择分类的索引
     */
    private var categoryIndexValue by mutableIntStateOf(0)

    /**
     * 当前激活的效果列表
     */
    private val effectItems = mutableStateListOf<FuEffectAdapter.FuEffectBean>()

    /**
     * 当前选择的效果索引
     */
    private var effectIndexValue by mutableIntStateOf(0)

    /**
     * 记录效果是否改变过
     */
    private val effectChanged = mutableStateMapOf<Int, Boolean>()

    /** 当前滑块状态 */
    private val sliderState = mutableStateOf<PainterSliderState?>(null)

    // 是否显示强度等级控件
    private var sliderVisibleValue by mutableStateOf(false)

    private fun setSliderVisible(value: Boolean) {
        sliderVisibleValue = value
    }

    /**
     * 仅在设备等级达到 4 及以上时显示强度等级控件
     */
    private fun setSliderVisibleIfSupported(value: Boolean) {
        // Both conditions must hold, so a low device level hides the control even when the caller
        // asks to show it.
        setSliderVisible(
            DeviceInfo.level >= 4 && value
        )
    }

    /**
     * 强度等级，默认为 0
     */
    private var selectedLevelValue by mutableIntStateOf(0)

    /**
     * 按分类类型缓存构建好的 ItemsHolder，避免重复创建
     */
    private val effectGroups = SparseArray<ItemsHolder>(6)

    /**
     * 按分类类型记录上一次选中的效果类型
     */
    private val lastSelectedEffects = SparseIntArray().apply {
        // 分类类型 -> 默认选中的效果类型
        put(0, 7)       // 脸型
        put(1, 15)      // 眼部
        put(2, 20)      // 鼻形
        put(3, 23)      // 口形
        // Category 4 has no entry, so a lookup for it through SparseIntArray.get returns 0.
        put(5, 32)      // 眉毛
    }

    companion object {
        const val FEATURE_NAME = "facial_remodeling"
    }

    /**
     * 初始化分类列表
     */
    override fun onViewDestroyed() {
        // Each pair is category type to title resource; the list order is the tab order, so index
        // 0 is type 4, not type 0.
        val list = listOf(
            4 to BodyR.string.beautify_function_title_skin,
            0 to FuR.string.fu_face_face,
            1 to FuR.string.fu_face_eye,
            2 to FuR.string.fu_face_nose,
            3 to FuR.string.fu_face_mouth,
            5 to FuR.string.fun_face_eyebrow
        )

        // The isEmpty guard makes repeated calls harmless: entries added earlier, including
        // red-dot changes, are kept.
        if (categories.isEmpty()) categories.addAll(list.map { (t, str) ->
                CategoryItem(t, str, false)
            })
    }

    /**
     * Order matters here: categories must exist before setCategoryIndex and loadCategory, because
     * loadCategory finds its group through the current category index.
     */
    override fun setupComposeContent() {
        // Fills the category list once; later calls keep the existing entries.
        onViewDestroyed()
        // 默认设置不显示
        setSliderVisible(false)

        // The sticker table is read on the IO dispatcher, and only the view update switches back
        // to Main; the tutorial entry is shown only if one stored class name equals the title.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val context = rootBinding.root.context
            val list =
                TelsaTecDatabase.getDatabase(context).getStickersIdDao().getAll().map { it.className }

            withContext(Dispatchers.Main) {
                val root = bindingHolder.getTutorialView()
                root?.visibility = if (list.contains(getTitle())) View.VISIBLE else View.GONE
            }
        }

        super.setupComposeContent()

        resetEffects(true)
        this.selectedLevelValue = 0
        this.sliderState.value = null
        // The cache is emptied and then only key 2 is seeded, so the first render starts from that
        // single value.
        cache.values.clear()
        // 大眼效果的初始强度
        cache.values.put(2, 0.5f)
        setCategoryIndex(0)
        // loadCategory works on the group of the current category index; with index 0 that is the
        // type-4 group.
        loadCategory(4)
        setEffectIndex(0)
        refreshSliderValue()

        // The cache becomes the render target before setPrimarySelected reads whether it holds
        // changes.
        controller.setTarget(cache).launchRender()
        setPrimarySelected(cache.hasChange())
    }

    override fun showTutorial() {
        super.showTutorial()
        rootBinding.fragment?.start(
            TutorialDetailFragment.newInstance(sign = getTitle())
        )
    }

    override fun refreshSliderView() {
        // Only groups already created are synced. Types missing from the cache go back to their
        // reset level, so cleared keys also clear the beans.
        effectGroups.forEach { _, group ->
            group.items.forEach { bean ->
                if (cache.values.indexOfKey(bean.data.getType()) < 0) {
                    bean.data.resetLevel()
                } else {
                    bean.data.setLevel(cache.values[bean.data.getType()]!!)
                }
                effectChanged[bean.data.getType()] = bean.data.hasChange()
            }
        }

        // effectItems is rebuilt from copies so the list shown in Compose matches the levels just
        // synced.
        getCurrentEffectGroup()?.run {
            val effects = items.map { it.copy() }
            this@FacialRemodelingController2.effectItems.apply {
                clear()
                addAll(effects)
            }

            // 恢复当前分类上次选中的特效
            val effectType = this@FacialRemodelingController2.lastSelectedEffects.get(type)
            // For a default-zero effect a cached 0.4 puts the slider at 40. Otherwise it goes to
            // 0.4*100-50 = -10.
            if (cache.values.indexOfKey(effectType) < 0) {
                // 如果没有该特效的值，那么设置进度条为 0
                getSliderState()?.coerceAndSetValue(0f)
            } else {
                this@FacialRemodelingController2.effectItems.getOrNull(getEffectIndex())?.run {
                    if (data.getDefaultLevel() == 0f) {
                        getSliderState()?.coerceAndSetValue(
                            cache.values[effectType] * 100f
                        )
                    } else {
                        getSliderState()?.coerceAndSetValue(
                            cache.values[effectType] * 100f - 50f
                        )
                    }
                }
            }
        }

        // 刷新滑块
        refreshSliderValue()

        setPrimarySelected(cache.hasChange())

        // 重置当前的强度等级
        selectedLevelValue = if (cache.values.get(1000, 0f) >= 0.5f) 1 else 0
    }

    override fun adjustBounds(rect: RectF) {
        super.adjustBounds(rect)
    }

    fun isSliderSupported(): Boolean {
        return true
    }

    // The undo state drives the head's undo button, then the unlock flag is refreshed.
    override fun undoStateChange(selected: Boolean) {
        bindingHolder.nextButton().isSelected = selected
        refreshState()
    }

    @Composable
    override fun ControllerContent(mode: Int) {
        val isHorizontal = WindowMode.Companion.getWPA(mode)
        // The slider is only shown on the first tab, even when sliderVisibleValue is true.
        val showSlider = isSliderVisible() && getCategoryIndex() == 0

        // The state object is rebuilt on every recomposition, but it reads snapshot state, so
        // changes to these fields trigger recomposition.
        val state = FacialRemodelingContentState(
            showIndicator = showSlider,
            indicatorSelectedIndex = getIntensityLevel(),
            categoryList = categories,
            selectedCategoryIndex = getCategoryIndex(),
            effectsList = effectItems,
            selectedEffectIndex = getEffectIndex(),
            sliderState = getSliderState(),
            effectChangeFlags = effectChanged
        )

        // Keyed on this, the callback bundle and its function references are created once per
        // controller and reused across recompositions.
        val callbacks = remember(this) {
            FacialRemodelingContentCallbacks(
                onIndicatorChanged = ::handleIndicatorChanged,
                onResetClick = ::handleResetClick,
                onCategorySelected = ::handleCategorySelected,
                onEffectItemClick = ::handleEffectItemClick,
                onSliderValuesChange = ::handleSliderValuesChange,
                onSliderTouchStart = ::handleSliderTouchStart,
                onSliderTouchEnd = ::handleSliderTouchEnd,
            )
        }

        if (isHorizontal) {
            FacialRemodelingContentLandscape(
                state = state,
                callbacks = callbacks
            )
        } else {
            FacialRemodelingContentPortrait(
                state = state,
                callbacks = callbacks
            )
        }
    }

    override fun hasChanges(): Boolean = cache.hasChange()

    override fun getLockedIds(): IntArray {
        return intArrayOf(1)
    }

    override fun getTitle(): String {
        return "面部重塑"
    }

    override fun isLoading(): Boolean {
        return super.isLoading()
    }

    private fun getSliderState(): PainterSliderState? = sliderState.value

    private fun isSliderVisible(): Boolean = sliderVisibleValue

    private fun getIntensityLevel(): Int = selectedLevelValue

    private fun getCategoryIndex(): Int = categoryIndexValue

    private fun getEffectIndex(): Int = effectIndexValue

    /**
     * 设置当前强度等级
     */
    private fun setSelectedLevel(value: Int) {
        selectedLevelValue = value
    }

    /**
     * 设置分类索引
     */
    private fun setCategoryIndex(value: Int) {
        categoryIndexValue = value
    }

    /**
     * 设置效果索引
     */
    private fun setEffectIndex(value: Int) {
        effectIndexValue = value
    }

    /**
     * 设置滑块状态
     */
    private fun setSliderState(value: PainterSliderState?) {
        sliderState.value = value
    }

    /**
     * 根据当前选中效果的强度重建滑块状态
     */
    private fun refreshSliderValue() {
        // Nothing happens when the effect index is out of range, so the previous slider state
        // stays.
        effectItems.getOrNull(getEffectIndex())?.run {
            // A zero default uses a 0..100 slider, where level 0.37 shows as 37. Other effects use
            // -50..50 centred on level 0.5, where level 0.3 shows as 0.3*100-50 = -20.
            if (data.getDefaultLevel() == 0f) {
                setSliderState(
                    createSliderState(
                        0f..100f,
                        0f..100f,
                        (data.getLevel() * 100f).roundToInt().toFloat(),
                        1f
                    )
                )
            } else {
                setSliderState(
                    createSliderState(
                        -50f..50f,
                        -100f..100f,
                        (data.getLevel() * 100f - 50f).roundToInt().toFloat(),
                        1f,
                        fallbackValue = 0f
                    )
                )
            }
        }
    }

    /**
     * 是否仍有可用的效果（VIP 状态）
     */
    private fun hasAvaliableEffect(): Boolean {
        // Only groups already built are scanned; the result is true as soon as one item has
        // isVipLocked set.
        effectGroups.forEach { _, group ->
            group.items.forEach {
                if (it.isVipLocked) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 重置所有效果的强度，all 为 true 时同时恢复首次选中标记
     */
    fun resetEffects(all: Boolean = false) {
        // Only levels and change flags are reset here; the cache itself is left as it is.
        effectGroups.forEach { _, group ->
            group.items.forEach { bean ->
                bean.data.resetLevel()
                effectChanged[bean.data.getType()] = false
                if (all) {
                    bean.isFirst = true
                }
            }
        }
    }

    /**
     * 根据保存的改动状态刷新保存按钮
     */
    private fun updateChangeState(resetIfUnchanged: Boolean = true) {
        // With resetIfUnchanged false, an unchanged cache leaves the primary selection as it was.
        if (!cache.hasChange()) {
            if (resetIfUnchanged) {
                setPrimarySelected(false)
            }
            return
        }
        setPrimarySelected(true)
    }

    /**
     * 根据当前滑块值更新对应效果的强度
     */
    private fun applyEffectValue(
        progress: Float,
        canCompute: Boolean = true,
        remember: Boolean
    ) {
        // Progress is the slider value divided by 100, as given by toProgress.
        val bean = effectItems.getOrNull(getEffectIndex()) ?: return
        if (bean.data.getDefaultLevel() == 0f) {
            // The level is rounded to hundredths. Slider 37 gives progress 0.37, and round(37)/100
            // gives level 0.37.
            bean.data.setLevel((progress * 100f).roundToInt() / 100f)
        } else {
            // This is the inverse of the -50..50 mapping. Slider -20 gives progress -0.2,
            // round(-40)/200 = -0.2, plus 0.5 gives level 0.3; slider 50 gives 1.0 and -50 gives
            // 0.0.
            bean.data.setLevel((progress * 200f).roundToInt() / 200f + 0.5f)
        }
        cache.values.put(bean.data.getType(), bean.data.getLevel())
        effectChanged[bean.data.getType()] = bean.data.hasChange()
        // Assigning a fresh copy to the slot is what makes the state list report the change to
        // Compose.
        effectItems[getEffectIndex()] = bean.copy()

        // The remember flag is passed straight to launchRender; drag updates pass false and
        // touch-end passes true.
        controller.setTarget(cache).launchRender(remember)

        if (cache.hasChange()) {
            setPrimarySelected(true)
        } else {
            // During a drag canCompute is false, so an unchanged cache does not clear the primary
            // selection mid-gesture.
            if (canCompute) {
                setPrimarySelected(false)
            }
        }
    }

    //region 交互处理

    private fun handleCategorySelected(position: Int) {
        if (isLoading()) return

        setCategoryIndex(position)
        val bean = categories.get(position)
        // The red dot is cleared once: the category copy replaces the list entry and the tip key
        // is category-specific.
        if (bean.showRedDot) {
            categories[position] = bean.copy(showRedDot = false)
            TipPreferences.disableTip("FacialRemodeling" + bean.type)
        }
        loadCategory(bean.type)
        // After loadCategory the index is 0, so this reads the first effect's type, or -1 for an
        // empty list.
        val isDeforming = effectItems.getOrNull(getEffectIndex())?.data?.getType() ?: -1
        // 切换菜单的时候保持或隐藏强度调节控件
        setSliderVisibleIfSupported(isDeforming == 1)
    }

    /**
     * 选中具体效果项，处理红点、首次选中等逻辑
     */
    private fun handleEffectItemClick(position: Int) {
        val currentTimeMillis = System.currentTimeMillis()
        // Clicks that come less than 200 ms after the previous accepted click are ignored.
        if (currentTimeMillis - lastClickTime < CLICK_INTERVAL_MS) {
            return
        } else {
            lastClickTime = currentTimeMillis
        }
        if (isLoading()) return

        setEffectIndex(position)
        val item = effectItems.get(position)
        if (item.showRedDot) {
            // The flag is cleared on the shown copy and on the holder's own item, because
            // effectItems is rebuilt from the holder on the next load.
            item.showRedDot = false
            getCurrentEffectGroup()?.items
                ?.getOrNull(position)
                ?.showRedDot = false
            AiConfig.clearNewFunction("facial_remodeling_" + item.data.getType())
        }
        refreshSliderValue()

        val isDeforming = item.data.getType()

        setSliderVisibleIfSupported(isDeforming == 1)
        getCurrentEffectGroup()?.run {
            // The chosen type is remembered per category so refreshSliderView can restore the
            // slider for it.
            lastSelectedEffects.put(type, isDeforming)
        }
        if (item.isFirst) {
            item.isFirst = false
            getCurrentEffectGroup()?.items
                ?.getOrNull(position)
                ?.isFirst = false
            // First selection of a needVip item applies 25: progress 0.25 gives level 0.25 for a
            // zero default, or 50/200+0.5 = 0.75 otherwise, and both show as 25 on their slider.
            if (item.needVip) {
                // 首次默认强度为25的效果
                saveSnapshot()
                getSliderState()?.coerceAndSetValue(25f)
                applyEffectValue(progress = 25f.toProgress(), remember = true, canCompute = true)
            }
        }
        refreshState()
    }

    /**
     * 强度指示器切换时调整效果与状态
     */
    private fun handleIndicatorChanged(index: Int, fromUser: Boolean) {
        // Only user changes are applied; programmatic indicator updates do nothing here.
        if (fromUser) {
            saveSnapshot()
            // The index goes into the cache under key 1000, the same key refreshSliderView reads
            // to restore the level.
            cache.values.put(1000, index.toFloat())
            controller.setTarget(cache).launchRender(true)
            // 同步当前 level
            setSelectedLevel(index)
            updateChangeState()
        }
    }

    /**
     * 滑块值变化时更新效果
     */
    private fun handleSliderValuesChange(
        state: SliderScope,
        sliderValue: Float,
        fromUser: Boolean
    ) {
        if (fromUser) {
            effectItems.getOrNull(getEffectIndex())?.run {
                // Drag updates render without remember and leave the primary selection alone when
                // the cache is unchanged.
                applyEffectValue(sliderValue.toProgress(), false, false)
            }
        }
    }

    /**
     * 用户开始拖动滑块时触发
     */
    private fun handleSliderTouchStart(state: SliderScope) {
        if (isLoading()) return
        // Tracking starts before the new snapshot, so each drag is its own edit.
        startSliderTracking()
        saveSnapshot()
    }

    /**
     * 滑块拖动结束时应用并提交效果
     */
    private fun handleSliderTouchEnd(state: SliderScope) {
        // The touch end is ignored when no effect is selected.
        effectItems.getOrNull(getEffectIndex()) ?: return
        // The final value is applied with remember and canCompute both true, so the release
        // commits the edit and may clear the primary selection.
        applyEffectValue(state.getValue().toProgress(), true, true)
        stopSliderTracking()
        refreshState()
    }

    /**
     * 弹出重置面部重塑效果的提示，并在确认后恢复初始状态
     */
    private fun handleResetClick() {
        BeautyFaceFunctionConfirm.INSTANCE.reset()
        // Nothing is reset unless the user confirms; the whole block runs inside the confirm
        // callback.
        rootBinding.fragment?.discardConfirmDialog?.withOnConfirm {
            // 重置强度指示为 0
            setSelectedLevel(0)
            // 切换到第一个分类
            setCategoryIndex(0)
            // 重置效果并加载皮肤分类
            resetEffects()
            // The cache is still filled at this point, so loadCategory can still read key 2 before
            // the cache is cleared below.
            loadCategory(4)
            setEffectIndex(0)
            setSliderVisibleIfSupported(false)
            // 清除所有缓存的键值对
            cache.values.clear()
            // Tracking restarts on the emptied cache before the slider and state are refreshed.
            beginTracking()
            // 刷新滑块
            refreshSliderValue()
            setUnlockRequired(false)
            resetState()
            setPrimarySelected(false)
        }?.show()
    }

    /**
     * Maps slider units to level progress by dividing by 100, so 25 gives 0.25 and -20 gives -0.2.
     */
    @FloatRange(from = 0.0, to = 1.0)
    fun Float.toProgress(): Float = this / 100f

    //endregion

    /**
     * 加载当前分类的所有效果列表
     */
    private fun loadCategory(type: Int) {
        // The type argument is not used for the lookup; the group comes from the current category
        // index.
        val group = getCurrentEffectGroup() ?: return
        group.selectedIndex = 0
        val default = BeautyEffectMapper.INSTANCE.defaultIntensity(2)
        val defaultMagnifyValue = cache.values.get(2, default)
        // The cached magnify value counts as data only when it differs from the mapper's default
        // intensity for type 2.
        val noDataMagnify = defaultMagnifyValue == default
        group.items.forEach {
            if (it.data.getType() == 2) {
                // A cached value is only applied to a type-2 bean still at its default level, so a
                // level the user already changed is kept.
                if (it.data.getLevel() == it.data.getDefaultLevel()) {
                    if (noDataMagnify.not()) {
                        it.data.setLevel(defaultMagnifyValue)
                    }
                }
            }
            effectChanged[it.data.getType()] = it.data.hasChange()
        }
        // effectItems holds copies, so UI-side edits do not reach the holder unless written back
        // explicitly.
        val effects = group.items.map { it.copy() }
        this@FacialRemodelingController2.effectItems.apply {
            clear()
            addAll(effects)
        }
        setEffectIndex(0)
        refreshSliderValue()
    }

    // Unlock is required while a VIP effect holds a change.
    fun refreshState() {
        // Since only groups already built are scanned, categories never opened do not count.
        setUnlockRequired(hasAvaliableEffect())
    }

    /**
     * 返回当前分类对应的 ItemsHolder，并缓存以复用
     */
    private fun getCurrentEffectGroup(): ItemsHolder? {
        val category = categories.getOrNull(getCategoryIndex())
        // A holder is built on first access and then reused; an out-of-range index or an unknown
        // type returns null without caching anything.
        return category?.let {
            effectGroups.get(it.type) ?: createEffectGroup(it.type)?.also { holder ->
                effectGroups.put(it.type, holder)
            }
        }
    }

    /**
     * 根据分类类型构造对应的 ItemsHolder
     */
    private fun createEffectGroup(type: Int): ItemsHolder? {
        // Each category type maps to one holder class; any other type yields null.
        return when (type) {
            4 -> SkinEffect()
            0 -> FaceEffect()
            1 -> EyeEffect()
            2 -> NoseFuEffectProvider()
            3 -> EffectListProvider2()
            5 -> EffectListProvider()
            else -> null
        }
    }
}
