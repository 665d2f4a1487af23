/*
 * Holds the state behind the adjust screen's preset panel. A ConstantState builds each preset
 * category's list once, caches it, and holds the renderer and image loader, while the outer class
 * keeps Compose snapshot state for the selected preset, the selected category and a loading flag.
 * Flat positions map to and from categories by walking typeOrder and summing category sizes, so
 * allPresets, getPresetPosition and getType agree only while that order is shared. The adjusted
 * flags compare repository values, rounded to integers, against a base preset, and
 * anyAdjustedState folds them into one value. copy reuses the same ConstantState, so caches,
 * renderer and loader are shared between copies.
 */
package com.ralbenex.newphotofix.controller.adjust.presets

import coil3.ImageLoader
import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.newphotofix.R
import kotlinx.coroutines.flow.Flow
import unnamed.createLevels
import unnamed.LevelSetFactory
import unnamed.buildPresets
import unnamed.Preconditions3
import unnamed.Preset
import unnamed.PresetImageController
import unnamed.PresetRepository
import kotlin.math.roundToInt

// 预设状态类：管理预设数据、筛选、渲染结果、全局调整状态
class PresetsFactory(
    private val context: Context,
    private val dataSource: PresetRepository,
    private val constantState: ConstantState = ConstantState(context)
) {

    companion object {
        const val DEBUG = false // 调试开关
    }

    // 常量状态：存储默认值、预设数据等常量
    class ConstantState(context: Context) {
        // 图片加载器：延迟初始化，关联渲染器
        val imageSource by lazy { renderer.newImageLoader(context) }
        // 渲染器：延迟初始化
        val renderer by lazy { PresetImageController(context) }
        // 调整分类定义（基础/扩展/颜色等）
        val basicTypes = listOf(0, 1, 2, 3, 4, 5, 6)
        /**
         * The ids 7 to 10 and 11 to 13 continue after the basic ids 0 to 6, so the three groups
         * never overlap when read through dataSource.getValue.
         */
        val extraTypes = listOf(7, 8, 9, 10)
        val colorTypes = listOf(11, 12, 13)
        /**
         * These ids go to dataSource.getItem rather than getValue, so they index HSL items and may
         * reuse numbers from the lists above.
         */
        val curveTypes = listOf(0, 1, 2, 3, 4, 5, 6, 7)
        // 预设缓存池（按类型存储预设，避免重复创建）
        private val presetCache = SparseArray<List<Preset>>()
        // 主色调
        val primaryColor = Color(0xFF3D73FF)
        // 次级色调
        val secondaryColor = Color(0xCC0F172A)
        // 预设分类顺序：人像、美食、风景
        val typeOrder = listOf(1, 2, 0)

        // 获取指定类型的预设（带缓存）
        fun getPresetsForType(type: Int): List<Preset> {
            // SparseArray returns null for a missing key, so the first call for a type builds and
            // stores the list, and later calls return that same list instance.
            var cache = presetCache[type]
            if (cache == null) {
                cache = getTypeList(type)
                presetCache.put(type, cache)
            }
            return cache
        }

        // 根据类型获取预设列表（从工厂方法创建）
        private fun getTypeList(type: Int): List<Preset> {
            // Any type other than 0, 1 or 2 goes to Preconditions3.fail before anything is put
            // into presetCache, so unknown types are never cached.
            return when (type) {
                0 -> createLevels() // 风景
                1 -> buildPresets() // 人像
                2 -> LevelSetFactory.levels // 美食
                else -> Preconditions3.fail("Unknown type")
            }
        }

        // 获取所有预设（合并所有分类）
        val allPresets: List<Preset> by lazy {
            // Built once per ConstantState in typeOrder (1, 2, 0), so portrait presets come first,
            // and index positions here match getPresetPosition and getType.
            val all = ArrayList<Preset>()
            typeOrder.forEach { type -> all.addAll(getPresetsForType(type)) }
            all
        }

        // 获取预设类型名称（用于UI显示）
        @Composable
        @Stable
        fun getPresetsType(type: Int): String {
            // stringResource can only run inside a composition, which is why this and its wrapper
            // are marked @Composable.
            val resId = when (type) {
                1 -> R.string.imagefix_adjust_portrait
                0 -> R.string.imagefix_adjust_landscape
                2 -> R.string.imagefix_adjust_food
                else -> Preconditions3.fail("Unknown type")
            }
            return stringResource(resId)
        }
    }

    // 主色调（供UI引用）
    val primaryColor = constantState.primaryColor
    // 次级色调（供UI引用）
    val secondaryColor = constantState.secondaryColor
    // 预设类型顺序（供UI引用）
    val presetTypes = constantState.typeOrder

    // 适配器懒加载状态
    private val adapterState = lazy { AdapterLazyState() }

    // 当前选中的预设
    private val selectedPreset = mutableStateOf<Preset?>(null)
    // 当前选中的预设类型（用于分类筛选）
    private val selectedType = mutableIntStateOf(1)

    // 是否有选中预设（响应式状态）
    private val hasSelectedPreset = derivedStateOf(structuralEqualityPolicy()) {
        // With the structural policy, readers are notified only when the Boolean actually flips,
        // not on every change of the selected preset.
        selectedPreset.value != null
    }

    // 基础调整是否生效（与空预设的基础值有差异）
    private val basicAdjusted = derivedStateOf(structuralEqualityPolicy()) {
        // getEmptyPreset returns null, so this always takes the branch that treats any non-zero
        // rounded value as an adjustment.
        getAdjustedCache(getEmptyPreset(), constantState.basicTypes)
    }

    // 扩展调整是否生效
    private val extraAdjusted = derivedStateOf(structuralEqualityPolicy()) {
        getAdjustedCache(getEmptyPreset(), constantState.extraTypes)
    }

    // 颜色调整是否生效
    private val colorAdjusted = derivedStateOf(structuralEqualityPolicy()) {
        getAdjustedCache(getEmptyPreset(), constantState.colorTypes)
    }

    // HSL 调整是否生效
    private val curveAdjusted = derivedStateOf(structuralEqualityPolicy()) {
        getAdjustedCurveCache(getEmptyPreset(), constantState.curveTypes)
    }

    // 恒为 false 的状态（未知类型时返回）
    private val immutableBooleanState: State<Boolean> = object : State<Boolean> {
        // Returned for unknown tab types so callers always get a State and never need a null
        // check.
        override val value: Boolean = false
    }

    // 加载状态标记
    private val loading = mutableStateOf(false)

    // 比较当前状态与基础预设的数值差异
    private fun getAdjustedCache(
        basePreset: Preset?,
        typeList: List<Int>
    ): Boolean {
        // Returns true at the first id whose rounded value differs, and an empty list gives false.
        // Example with a null base: a value of 0.4 rounds to 0 and counts as unchanged, while 0.6
        // rounds to 1 and counts as adjusted. A NaN value makes roundToInt throw an
        // IllegalArgumentException.
        if (typeList.isNotEmpty()) {
            typeList.forEach {
                val value = dataSource.getValue(it)
                if (basePreset != null) {
                    // 查找基础预设中该调整项的值，无预设值则按0处理
                    val baseValue = basePreset.data.find { pair -> pair.first == it }?.second ?: 0f
                    // 四舍五入比较（避免浮点误差）
                    if (baseValue.roundToInt() != value.roundToInt()) {
                        return true
                    }
                } else if (value.roundToInt() != 0) {
                    // 基础预设为空时，非0值即视为调整
                    return true
                }
            }
        }
        return false
    }

    // 比较 HSL 调整值与基础预设的差异
    private fun getAdjustedCurveCache(
        basePreset: Preset?,
        typeList: List<Int>
    ): Boolean {
        if (typeList.isNotEmpty()) {
            typeList.forEach {
                val hslItem = dataSource.getItem(it)
                if (basePreset == null) {
                    // 基础预设为空时，检查 HSL 值是否全为0
                    if (hslItem.hueState.floatValue.roundToInt() != 0 ||
                        hslItem.saturationState.floatValue.roundToInt() != 0 ||
                        hslItem.lightnessState.floatValue.roundToInt() != 0
                    ) {
                        return true
                    }
                } else {
                    // 从基础预设中提取 HSL 基础值
                    var hue = 0f
                    // Components missing from hslData stay 0. If several triples share an id and
                    // component, the last one wins.
                    var saturation = 0f
                    var lightness = 0f
                    basePreset.hslData.forEach { triple ->
                        if (triple.first == it) {
                            // Component 0 is hue and 1 is saturation. Any other value is taken as
                            // lightness.
                            when (triple.second) {
                                0 -> hue = triple.third
                                1 -> saturation = triple.third
                                else -> lightness = triple.third
                            }
                        }
                    }
                    // 比较 HSL 值是否发生变化
                    if (hue.roundToInt() != hslItem.hueState.floatValue.roundToInt() ||
                        saturation.roundToInt() != hslItem.saturationState.floatValue.roundToInt() ||
                        lightness.roundToInt() != hslItem.lightnessState.floatValue.roundToInt()
                    ) {
                        return true
                    }
                }
            }
        }
        return false
    }

    // 按类型获取对应的调整状态
    fun getAdjustedState(type: Int): State<Boolean> {
        // Tab 0 reports loading, 1 reports whether a preset is selected, and 2 to 5 report the
        // adjustment groups in the order basic, extra, color, HSL.
        return when (type) {
            1 -> hasSelectedPreset
            2 -> basicAdjusted
            3 -> extraAdjusted
            4 -> colorAdjusted
            5 -> curveAdjusted
            0 -> loading
            else -> immutableBooleanState
        }
    }

    // 非响应式获取调整状态（直接判断）
    fun isAnyAdjusted(): Boolean {
        // Uses short-circuit evaluation, so later groups are computed only when the earlier ones
        // are false. Reading each .value inside anyAdjustedState's derivedStateOf makes it depend
        // on these states.
        return hasSelectedPreset.value || basicAdjusted.value || extraAdjusted.value || colorAdjusted.value || curveAdjusted.value
    }

    // 全局调整状态的 Flow
    val anyAdjustedFlow: Flow<Boolean> by lazy {
        // Both this and anyAdjustedState are lazy, so this can refer to the property declared
        // below it without initialization-order problems. snapshotFlow emits a new value only when
        // the read value changes.
        snapshotFlow {
            anyAdjustedState.value
        }
    }

    // 全局调整状态（延迟初始化）
    val anyAdjustedState: State<Boolean> by lazy {
        derivedStateOf {
            isAnyAdjusted()
        }
    }

    // 获取空预设（作为基础值对比基准）
    fun getEmptyPreset(): Preset? {
        // Every caller hands this null to the comparison methods, so the baseline is always all
        // zeros.
        return null
    }

    // 设置加载状态
    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    // 获取图像渲染器
    fun getRenderer(): PresetImageController = constantState.renderer

    // 获取图片加载器
    fun getImageSource(): ImageLoader = constantState.imageSource

    // 获取所有预设（合并后的列表）
    fun getPresets(): List<Preset> {
        return constantState.allPresets
    }

    // 获取是否正在加载（同步状态）
    fun isLoading(): Boolean = loading.value

    // 获取选中的预设
    fun getSelectedPreset(): Preset? = selectedPreset.value

    // 判断选中的预设是否需要VIP
    fun isSelectedEnabled(): Boolean {
        // This returns needVip of the selection, or false when nothing is selected.
        return getSelectedPreset()?.needVip ?: false
    }

    // 设置选中的预设
    fun setSelectedPreset(preset: Preset?) {
        selectedPreset.value = preset
    }

    // 设置当前选中的预设类型（分类筛选）
    fun setSelectedType(type: Int) {
        selectedType.intValue = type
    }

    // 获取当前选中的预设类型
    fun getSelectedType(): Int = selectedType.intValue

    // 获取适配器状态
    fun getAdapterState(): AdapterLazyState = adapterState.value

    // 设置渲染器的源图
    fun setBitmap(bitmap: Bitmap) {
        // The first call here creates the lazy renderer, which is shared by every copy made with
        // copy().
        getRenderer().setSourceBitmap(bitmap)
    }

    // 重置渲染器
    fun reset() {
        // The renderer belongs to the shared ConstantState, so releasing it here affects every
        // PresetsFactory copy that shares it.
        getRenderer().release()
    }

    // 获取指定类型的预设列表
    fun getPresetsForType(type: Int): List<Preset> {
        return constantState.getPresetsForType(type)
    }

    // 获取分类名称（UI展示用）
    @Composable
    @Stable
    fun getPresetsType(type: Int): String {
        return constantState.getPresetsType(type)
    }

    // 记住指定类型的预设分组
    @Composable
    @Stable
    fun rememberPresetGroup(type: Int): List<Preset> {
        // Keyed on type, so the list is fetched again only when type changes, and the fetch itself
        // hits the ConstantState cache.
        return remember(type) { getPresetsForType(type) }
    }

    // 计算某个预设在分类列表中的位置，类型不存在时返回0
    fun getPresetPosition(type: Int, index: Int): Int {
        // Example with category sizes portrait 10, food 8, landscape 12: getPresetPosition(0, 3)
        // moves position through 0, then 10, then 18, and returns 21. An unknown type returns 0,
        // the same as the first preset. index is not bounds-checked.
        var position = 0
        for (i in presetTypes) {
            if (i == type) {
                return position + index
            }
            position += constantState.getPresetsForType(i).size
        }
        return 0
    }

    // 使用新的数据源创建副本
    fun copy(dataSource: PresetRepository): PresetsFactory {
        // Only the repository changes. Caches, renderer and image loader stay shared with this
        // instance.
        return PresetsFactory(context, dataSource, constantState)
    }

    // 根据名称选择预设
    fun selectPresetByName(name: String?) {
        if (name == null) {
            setSelectedPreset(null)
            return
        }
        // The break leaves only the inner loop, so if several categories hold the same name, the
        // last one in typeOrder wins. If nothing matches, the selection becomes null and the
        // current type is kept.
        var type = getSelectedType()
        var preset: Preset? = null
        for (i in presetTypes) {
            val typePresets = constantState.getPresetsForType(i)
            for (item in typePresets) {
                if (item.name == name) {
                    preset = item
                    type = i
                    break
                }
            }
        }
        setSelectedPreset(preset)
        setSelectedType(type)
    }

    // 根据索引获取所属预设类型
    fun getType(index: Int): Int {
        // This is the inverse of getPresetPosition. With the sizes 10, 8 and 12, index 15 falls in
        // the range 10 to 17 and gives type 2. Negative or out-of-range indexes fall through to 1.
        var itemCount = 0
        for (i in presetTypes) {
            val presetsForType = constantState.getPresetsForType(i)
            val newSize = itemCount + presetsForType.size
            if (itemCount <= index && index < newSize) {
                return i
            }
            itemCount+=presetsForType.size
        }
        return 1
    }
}
