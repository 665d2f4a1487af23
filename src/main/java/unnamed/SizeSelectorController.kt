/*
 * Builds and tracks the export size choices for an image export. onRequest and onFinish read an
 * ImageExportRequest, then rebuildItems derives candidate sizes, fills the Compose-observable
 * options list, auto-selects one and may fill a separate device-size list from the selection. The
 * selection is saved to a Bundle as one index across options then deviceSizes, and onFinish must
 * rebuild both lists before reading that index back. A custom size passes through pending state
 * (customSizeState) and reaches the custom option only through applyCustomSize or
 * commitCustomSize.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.util.Size
import androidx.annotation.MainThread
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.IntSize
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.exporter.R
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import kotlinx.coroutines.CoroutineScope

class SizeSelectorController(strategy: UnlockCacheStrategy) :
    ParameterBinding<IntSize>(strategy) {

    // 所有可选尺寸
    private val options = mutableStateListOf<SaveSizeItem>()

    // 参数标题
    override val steps = StringResolver3.fromResId(R.string.save_size)

    // 默认值
    private val defaultValue = NormalSizeOption(IntSize.Zero)

    // 当前选中的尺寸
    private val selectedItem = mutableStateOf<GroupItem<IntSize>>(defaultValue)

    // 特定尺寸选项
    private var deviceSizes = mutableStateListOf<SaveSpecificItem>()

    fun getSelectedItem(): GroupItem<IntSize> {
        return selectedItem.value
    }

    /**
     * Returns the live selection, not the IntSize.Zero placeholder held in defaultValue.
     */
    override fun getDefaultValue(): GroupItem<IntSize> = getSelectedItem()

    override val key = "sizeParameterState"

    override fun createController(strategy: UnlockCacheStrategy): Session2 {
        return strategy.strategyC
    }

    override fun transform(
        content: ContentScope,
        item: GroupItem<IntSize>
    ): ContentScope {
        val isCustom = item is SaveCustomItem
        // A copy is made only when width, height or the custom flag differ; otherwise the same
        // content instance is returned.
        return if (
            item.payload.width != content.width ||
            item.payload.height != content.height ||
            isCustom != content.isCustom
        ) {
            content.copy(width = item.payload.width, height = item.payload.height, isCustom = isCustom)
        } else {
            content
        }
    }

    // 当前选中项的显示文本
    override val range: StringResolver3
        get() = getSelectedItem().primary

    fun onRestore(bundle: Bundle) {
    }

    fun clearCustomSize() {
        setCustomSize(IntSize.Zero)
    }

    override fun applyValue(fsValue: GroupItem<IntSize>) {
        setSelectedItem(fsValue)
    }

    override fun saveState(bundle: Bundle) {
        // One index covers both lists: with 3 options and a selected device item at position 1, 3
        // + 1 = 4 is saved. When the selection is in neither list, -1 is saved.
        val index = options.indexOfFirst { it == getSelectedItem() }

        if (index != -1) {
            bundle.putInt(SIZE_INDEX_KEY, index)
        } else {
            val deviceIndex = deviceSizes.indexOfFirst { it == getSelectedItem() }
            bundle.putInt(SIZE_INDEX_KEY, if (deviceIndex != -1) deviceIndex + options.size else -1)
        }

        // Only the last custom option's size is saved, and nothing is written when there is no
        // custom option.
        findCustomItem()?.let { item ->
            bundle.putSize(CUSTOM_SIZE_KEY, Size(item.payload.width, item.payload.height))
        }
    }

    private fun findCustomItem(): SaveCustomItem? {
        return options.filterIsInstance<SaveCustomItem>().lastOrNull()
    }

    fun getCustomItemSize(): IntSize = findCustomItem()?.payload ?: IntSize.Zero

    override fun onFinish(request: ImageExportRequest, bundle: Bundle) {
        // Rebuilding first makes the saved index refer to fresh lists. The custom size is restored
        // next so that a restored custom option carries the saved size, and the index then
        // overrides the auto-selection.
        applyRequest(request)

        // 恢复自定义尺寸
        bundle.getSize(CUSTOM_SIZE_KEY)?.let { customSize ->
            updateCustomItem(customSize.width, customSize.height)
        }

        val savedIndex = bundle.getInt(SIZE_INDEX_KEY, -1)

        // Any index outside both ranges, including -1, keeps the selection made by rebuildItems.
        when {
            savedIndex in options.indices -> {
                setSelectedItem(options[savedIndex])
            }

            // With 3 options and 4 device sizes this covers 3 through 6, so a saved 5 selects
            // deviceSizes[2].
            savedIndex in options.size until (options.size + deviceSizes.size) -> {
                val deviceIndex = savedIndex - options.size
                setSelectedItem(deviceSizes[deviceIndex])
            }
        }
    }

    override fun applyAsync(scope: CoroutineScope, value: GroupItem<IntSize>) {
        // A custom item is not applied here; only the custom flag is raised. Any other item is
        // reported with its label and size before being applied.
        if (value is SaveCustomItem) {
            setCustomSelected(true)
        } else {
            val sizeType = getSizeTypeLabel(value)
            ShareActionHandler.onProgress(
                sizeType,
                value.payload.width,
                value.payload.height
            )
            super.applyAsync(scope, value)
        }
    }

    override fun onRequest(request: ImageExportRequest) {
        applyRequest(request)
    }

    private fun resolveMaxSide(from: String?): Int {
        // A "Puzzle" source allows a 2048 longest side, and every other source, including null,
        // allows 1280.
        return when (from) {
            "Puzzle" -> 2048
            else -> 1280
        }
    }

    /**
     * 从 [ImageExportRequest] 读取配置并重建所有尺寸选项。
     * 在 [prepareRequest] 和 [onFinish] 时调用。
     */
    private fun applyRequest(request: ImageExportRequest) {
        val maxSide = resolveMaxSide(request.from)
        rebuildItems(
            AppUtils.getApplication(),
            request.ordinarySize,
            request.hdSize,
            maxSide,
            loadDevices = request.from != "Definition" && request.from != "Puzzle",
            fullSize = request.from != "Definition"
        )
    }

    /**
     * 自定义尺寸由外部临时状态驱动。
     */
    private val customSelected = mutableStateOf(false)
    /**
     * IntSize.Zero means no custom size is pending, which is what hasCustomSize and
     * commitCustomSize test.
     */
    private val customSizeState = mutableStateOf(IntSize.Zero) // 临时状态：待提交的自定义尺寸

    // 当前自定义尺寸
    fun isCustomSelected() = customSelected.value
    fun getCustomSize() = customSizeState.value
    fun setCustomSize(size: IntSize) {
        customSizeState.value = size
    }

    fun setCustomSelected(selected: Boolean) {
        customSelected.value = selected
    }

    fun clearCustomSelection() {
        setCustomSelected(false)
    }

    // 获取特定尺寸选项
    fun getDeviceSizes(): List<GroupItem<IntSize>> {
        return deviceSizes
    }

    /**
     * 重建所有尺寸选项。
     *
     * ```
     * maxSide          0 或 > 8000        不裁切，只使用原始尺寸
     *                  其它               超过 maxSide 的尺寸按比例缩放
     * ```
     *
     * @param maxSide 最大边长
     */
    @MainThread
    fun rebuildItems(
        context: Context,
        ordinarySize: IntSize,
        hdSize: IntSize,
        maxSide: Int,
        loadDevices: Boolean = true,
        fullSize: Boolean = true,
        forceSelect: Boolean = false
    ): SizeSelectorController {

        //////////////////////////
        // 更新 store 中的 maxSide
        //////////////////////////
        if (fullSize) {
            // Without fullSize the store gets UnlockCacheStrategy.MAX_WIDTH instead of the
            // computed maxSide.
            store.setMaxSide(maxSide)
        } else {
            store.updateMaxSide(UnlockCacheStrategy.MAX_WIDTH, false)
        }

        //////////////////////////
        // 计算裁切候选
        //  ordinarySize 与 hdSize 各自按 maxSide 计算，去重后过滤无效尺寸并按面积升序排序
        ////////////////////////////////
        val candidateSizes = LinkedHashSet<IntSize>()
        // The LinkedHashSet removes duplicates, for example when ordinarySize and hdSize come back
        // as the same size.
        candidateSizes.addAll(computeSizeCandidates(ordinarySize, maxSide))
        candidateSizes.addAll(computeSizeCandidates(hdSize, maxSide))

        // Example: ordinary 1000x800, hd 4000x3000, maxSide 1280 gives 1000x800, 1280x960 and
        // 4000x3000 in that order. Zero sizes are dropped.
        val allSizes = candidateSizes.filter { it.width > 0 && it.height > 0 }
            .sortedWith(AreaComparator())

        //////////////////////////
        // 重建选项列表
        //////////////////////////
        options.clear()

        // 普通比例：最小尺寸
        if (allSizes.isNotEmpty()) {
            // In the example the normal option is 1000x800 and the second option is 4000x3000,
            // which exceeds 1280. The scaled 1280x960 gets no option of its own.
            options.add(NormalSizeOption(allSizes.first()))
            if (allSizes.size >= 2) {
                val largest = allSizes.last()
                if (largest.width > maxSide || largest.height > maxSide) {
                    options.add(SaveSizeOption(largest, fullSize))
                }
            }
        }

        // 自定义选项：默认使用最大尺寸
        allSizes.lastOrNull()?.let { source ->
            options.add(SaveCustomItem(source))
        }

        //////////////////////////
        // 自动选中策略
        //  按面积从大到小，选第一个非自定义选项；
        //  未 forceSelect 时跳过 isApplicable 为 true 的选项；
        //  都不满足时使用默认值
        //////////////////////////
        val options1 = options.sortedWith(SizeItemAreaComparator())
        // Walks from largest to smallest area and never picks the custom option. Unless
        // forceSelect is set, options for which isApplicable is true are skipped.
        val preferred = options1.asReversed().firstOrNull { options ->
            if (options is SaveCustomItem)
                return@firstOrNull false

            return@firstOrNull forceSelect || !isApplicable(options)
        }

        // The fallback is not in options, so saveState finds it in neither list unless a device
        // item equals it.
        setSelectedItem(preferred ?: defaultValue)

        // This must run after selection because loadDeviceSizes reads the selected payload.
        if (loadDevices) loadDeviceSizes(context, maxSide)
        return this
    }


    fun loadDeviceSizes(context: Context, maxSide: Int) {
        deviceSizes.clear()
        // The device list is derived from the selected size. Strings that Size.parseSize rejects
        // are dropped, and a null result leaves the list empty.
        getSelectedItem().payload.let { size ->
            val nativeSizes = SizeFormats.getSizeStrings(
                context, size.width, size.height
            )?.mapNotNull {
                runCatching {
                    Size.parseSize(it)
                }.getOrNull()
            }

            nativeSizes?.forEach {
                // The flag is set when either side reaches maxSide, with >= here, while the option
                // built at 239 needs a side strictly greater than maxSide.
                deviceSizes.add(
                    SaveSpecificItem(
                        IntSize(it.width, it.height),
                        it.width >= maxSide ||
                                it.height >= maxSide
                    )
                )
            }
        }
    }

    fun hasCustomSize(): Boolean = getCustomSize() != IntSize.Zero

    fun shouldShowCustomSize(): Boolean = isCustomSelected()

    override fun getOptions(): List<GroupItem<IntSize>> {
        return options
    }

    fun setSelectedItem(fs: GroupItem<IntSize>) {
        selectedItem.value = fs
    }

    /**
     * 更新自定义尺寸选项
     */
    @MainThread
    fun updateCustomItem(width: Int, height: Int) {
        // Replaces the last custom option in place, or appends one when none exists. Equal
        // dimensions return early, so the observable list is not touched.
        val customIndex = options.indexOfLast { it is SaveCustomItem }

        if (customIndex != -1) {
            val oldItem = options[customIndex] as SaveCustomItem
            if (oldItem.payload.width == width && oldItem.payload.height == height) {
                return
            }

            options[customIndex] = SaveCustomItem(
                IntSize(width, height)
            )
            return
        }

        options.add(
            SaveCustomItem(
                IntSize(width, height)
            )
        )
    }

    fun commitCustomSize(scope: CoroutineScope) {
        val tempSize = getCustomSize()
        if (tempSize == IntSize.Zero) return

        updateCustomItem(tempSize.width, tempSize.height)
        // The pending size is cleared before the custom option is applied.
        setCustomSize(IntSize.Zero)
        findCustomItem()?.let { customItem ->
            super.applyAsync(scope, customItem)
        }
    }

    fun applyCustomSize(scope: CoroutineScope, newSize: IntSize) {
        // Non-positive sizes are ignored. Only the width is compared, against the largest-area
        // non-custom option. With a 4000x3000 maximum a 4500-wide size is only held pending, and
        // with no non-custom options every size is.
        if (newSize.width <= 0 || newSize.height <= 0) return
        val mainSelector = options.filter { it !is SaveCustomItem }
            .maxByOrNull { it.payload.width * it.payload.height }
        val maxItem = mainSelector?.payload ?: IntSize.Zero

        // 宽度超过最大选项时只暂存，不直接应用
        if (newSize.width > maxItem.width) {
            setCustomSize(newSize)  // 临时存储
            return
        }

        // 正常分支
        updateCustomItem(newSize.width, newSize.height)
        findCustomItem()?.let { customItem ->
            super.applyAsync(scope, customItem)
        }
    }


    /**
     * 计算裁切尺寸候选。
     * @return 超过 maxSide 时返回按比例缩放后的尺寸和原尺寸；否则只返回原尺寸
     */
    private fun computeSizeCandidates(ordinarySize: IntSize, maxSide: Int): Array<IntSize> {
        // A maxSide of 0 or above 8000 disables scaling.
        if (maxSide == 0 || maxSide > 8000) return arrayOf(ordinarySize)
        if (ordinarySize == IntSize.Zero) return arrayOf(IntSize.Zero)

        val w = ordinarySize.width
        val h = ordinarySize.height
        // A side exactly equal to maxSide takes the scaling path. For example, 1280x720 with
        // maxSide 1280 yields 1280x720 twice, which the caller's set merges.
        if (w < maxSide && h < maxSide) return arrayOf(ordinarySize)

        // The longer side becomes maxSide and the other side is scaled with truncating integer
        // division, but never below 1. For example, 3000x6000 with maxSide 2048 gives 1024x2048.
        return if (w < h) {
            arrayOf(
                IntSize(((w * maxSide / h).coerceAtLeast(1)), maxSide), ordinarySize
            )
        } else {
            arrayOf(
                IntSize(maxSide, ((h * maxSide / w).coerceAtLeast(1))), ordinarySize
            )
        }
    }

    /**
     * These labels go to ShareActionHandler.onProgress, and any other item type is reported as
     * "unknown".
     */
    private fun getSizeTypeLabel(value: GroupItem<IntSize>): String {
        return when (value) {
            is NormalSizeOption -> "普通比例"
            is SaveSizeOption -> "高清比例"
            is SaveCustomItem -> "自定义比例"
            is SaveSpecificItem -> "特定比例"
            else -> "unknown"
        }
    }


    /**
     * Orders by width times height; 1000x800 sorts before 1280x960.
     */
    private class AreaComparator : Comparator<IntSize> {
        override fun compare(o1: IntSize, o2: IntSize) =
            compareValues(o1.width * o1.height, o2.width * o2.height)
    }

    private class SizeItemAreaComparator : Comparator<SaveSizeItem> {
        override fun compare(o1: SaveSizeItem, o2: SaveSizeItem) = compareValues(
            o1.payload.width * o1.payload.height,
            o2.payload.width * o2.payload.height
        )
    }

    companion object {
        /**
         * These keys are shared by saveState and onFinish, so renaming one would stop a saved
         * selection from being restored.
         */
        const val SIZE_INDEX_KEY = "size_index"
        const val CUSTOM_SIZE_KEY = "custom_size_value"
    }

}
