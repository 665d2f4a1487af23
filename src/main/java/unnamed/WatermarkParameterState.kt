/*
 * Binds the remove-watermark choice of an image export to a list of boolean options and to an
 * unlock strategy kept in the shared store. On each request, initStrategy reads the request to
 * decide whether a real choice exists. When watermarking is off or hidden, the list shrinks to one
 * true item and the toggle is disabled. Otherwise an item backed by a
 * WatermarkExportUnlockStrategy sits at index 1. The selected item lives in Compose state, and
 * saveState writes its boolean to a Bundle. onFinish rebuilds the strategy from that Bundle and
 * then selects the item whose payload matches the saved boolean.
 */
package unnamed

import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ralbenex.exporter.R
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 水印参数状态管理类
 * 负责管理水印设置的状态，包括去水印功能的开关状态
 */
class WatermarkParameterState(cacheStrategy: UnlockCacheStrategy) :
    ParameterBinding<Boolean>(cacheStrategy) {

    companion object {
        private const val REMOVE_WATERMARK_KEY = "remove_watermark"
    }

    override val key: String = "watermarkParameterState"
    override val steps: StringResolver3 = StringResolver3.fromResId(R.string.save_watermark)
    override val range: StringResolver3 = StringResolver3.fromResId(R.string.save_watermark_description)

    // 可选的开关状态列表
    private val states: SnapshotStateList<WatermarkSwitchItem> = mutableStateListOf(
        WatermarkSwitchItem(false)
    )

    // 当前选中的状态
    private val selectedState: MutableState<GroupItem<Boolean>> = mutableStateOf(states.first())

    /**
     * 获取可选的开关状态列表
     */
    override fun getOptions(): List<GroupItem<Boolean>> = states

    /**
     * 获取默认值
     */
    override fun getDefaultValue(): GroupItem<Boolean> = getSelected()

    /**
     * 将当前状态应用到内容范围
     * @param scope 内容范围
     * @param value 状态值
     * @return 更新后的内容范围
     */
    override fun transform(scope: ContentScope, value: GroupItem<Boolean>): ContentScope {
        // Returns the same scope when the flag already matches and copies it only on a change. For
        // example, removeWatermark=false with payload true yields a copy holding true.
        return if (scope.removeWatermark == value.payload) scope else scope.copy(removeWatermark = value.payload)
    }

    /**
     * 初始化参数
     * 将当前水印设置同步到状态管理中
     */
    override fun onRequest(request: ImageExportRequest) {
        // initStrategy must run first, because it may replace the option list and the selection
        // that the lookup below reads.
        initStrategy(request)
        LogUtils2.e("WatermarkParameterState onInit")

        // 找到当前应用的Watermark
        val current = states.find { it.payload }

        // 当前项不可用时选中该项
        if (current != null && !isApplicable(current)) {
            // Only a true item that isApplicable rejects gets selected here. If the list has no
            // true item, the selection is left as it was.
            setSelected(current)
        }
    }

    /**
     * 保存状态到Bundle
     */
    override fun saveState(bundle: Bundle) {
        // Stores only the selected item's boolean under REMOVE_WATERMARK_KEY. onFinish turns it
        // back into an item by matching payloads.
        bundle.putBoolean(REMOVE_WATERMARK_KEY, getSelected().payload)
    }

    fun onSaveState(bundle: Bundle) {
    }

    /**
     * 从Bundle恢复状态
     */
    override fun onFinish(request: ImageExportRequest, bundle: Bundle) {
        // 创建并恢复水印解锁策略
        initStrategy(request, bundle)

        // 恢复选中状态
        val removeWatermark = bundle.getBoolean(REMOVE_WATERMARK_KEY)
        (controller as? WatermarkExportUnlockStrategy)?.restoreState(bundle)

        // 找到并选择对应的状态项
        val state = states.first { it.payload == removeWatermark }
        // The restored boolean must match an item in the rebuilt list, or first throws
        // NoSuchElementException. getBoolean returns false when the key is absent.
        setSelected(state)
    }

    /**
     * 初始化水印解锁策略
     *
     * @param request 图片导出请求
     * @param bundle 可选的状态Bundle，用于恢复状态
     */
    private fun initStrategy(request: ImageExportRequest, bundle: Bundle? = null) {
        // 检查是否启用水印
        if (!ExportRequestUtils.isWatermarkEnabled(request)) {
            LogUtils2.e("WatermarkParameterState initStrategy disabled")
            // With watermarking off, any earlier items are discarded and a single true item is
            // selected. A plain Session2 replaces the unlock strategy, and the toggle is marked
            // disabled.
            states.clear()
            states.add(WatermarkSwitchItem(true))
            setSelected(states.first())
            store.setStrategyF(Session2.create(), false)
            removeWatermarkEnabled.value = false
            return
        }

        LogUtils2.e("WatermarkParameterState initStrategy enabled")

        // 创建水印解锁策略
        val strategy =
            WatermarkExportUnlockStrategy(source = store) { strategy, _ ->
                if (strategy.isActive()) {
                    // The selection write is moved onto Dispatchers.Main before it touches Compose
                    // state. For an active strategy it selects whatever item is at index 0.
                    withContext(Dispatchers.Main) {
                        // 状态改变后更新
                        setSelected(states.first())
                    }
                }
            }

        // 如果提供了bundle，则恢复策略状态
        bundle?.let { strategy.restoreState(it) }

        // The strategy is stored before the visibility check, so in the hidden branch it stays in
        // the store and is marked unlocked there.
        store.setStrategyF(strategy, false)

        // 检查是否隐藏水印选项
        if (!ExportRequestUtils.isHidden(request)) {
            LogUtils2.e("WatermarkParameterState initStrategy not hide")
            val item = WatermarkSwitchItem(true, strategy.strategy)

            // 更新或添加水印选项
            if (states.size == 1) {
                // Index 1 holds the strategy-backed true item. A one-item list gains it, and a
                // longer list has it replaced, so repeated requests do not grow the list.
                states.add(item)
            } else {
                states[1] = item
            }
            removeWatermarkEnabled.value = true
        } else {
            // 隐藏水印选项，只保留去水印选项
            states.clear()
            // When hidden, the watermark is removed without offering a choice: the lone true item
            // is selected, the strategy is marked unlocked, and the toggle is disabled.
            states.add(WatermarkSwitchItem(true))
            setSelected(states.first())

            // 标记为已解锁状态
            strategy.setUnlockSuccess(true)
            removeWatermarkEnabled.value = false
        }
    }

    // 控制是否启用去水印功能的状态
    private val removeWatermarkEnabled = mutableStateOf(true)

    /**
     * 检查去水印功能是否启用
     */
    fun isRemoveWatermarkEnabled(): Boolean = removeWatermarkEnabled.value

    /**
     * 设置当前选中的状态
     */
    private fun setSelected(controller: GroupItem<Boolean>) {
        selectedState.value = controller
    }

    /**
     * 获取当前选中的状态
     */
    private fun getSelected() = selectedState.value

    /**
     * 创建水印解锁控制器
     *
     * @param cache 解锁缓存策略
     * @return 水印解锁控制器
     */
    override fun createController(cache: UnlockCacheStrategy): Session2 {
        // Reads the current strategyF from the given cache instead of building a new controller.
        return cache.strategyF
    }

    override fun onLockChanged(locked: Boolean) {
        super.onLockChanged(locked)
        // Lock changes are ignored while the toggle is disabled, which is after the disabled or
        // hidden paths of initStrategy.
        if (!isRemoveWatermarkEnabled()) return

        if (locked) {
            val current = states.firstOrNull { it.payload }
            // When locked, the first true item whose extra is non-null and not a
            // DefaultOptionValue is swapped in place for one holding DefaultOptionValue. For
            // example, [false, true(strategy)] becomes [false, true(default)] at index 1.
            if (current != null && current.extra != null && current.extra !is DefaultOptionValue) {
                val index = states.indexOf(current)
                states.removeAt(index)
                states.add(index, WatermarkSwitchItem(true, DefaultOptionValue()))

                // The selection moves to the new instance only when a true item was selected,
                // because the old instance is no longer in the list.
                if (getSelected().payload) {
                    setSelected(states[index])
                }
            }
        }
    }

    override fun applyValue(
        value: GroupItem<Boolean>
    ) {
        // Sets the given value as the selection directly, without checking that it belongs to the
        // option list.
        setSelected(value)
    }
}
