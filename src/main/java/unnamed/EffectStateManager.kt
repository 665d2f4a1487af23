/*
 * Builds and holds the observable list of effect badges for a picker and answers the controller's
 * queries about it. createEffects fills the list from a fixed id order, feature checks and an
 * image typed array, and wraps some items in SelectedEffectItem. It may then swap two entries and
 * log the result. Instance methods find items by isSameType or tagId and change their state. The
 * AI controllers with ids 6 and 8 get count updates. Selection and the guide flag are Compose
 * state. Scrolling runs on listState through scope or fallbackScope, which callers assign after
 * construction.
 */
package unnamed

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.DrawableRes
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.graphics.Color
import com.ralbenex.photoeraser.R
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 效果状态管理器
 */
class EffectStateManager(effectList: List<BadgeItem>) : EffectStateController {
    /**
     * Snapshot state list, so replacing an element (as swapEffects does) recomposes observers;
     * entries may be bare items or SelectedEffectItem wrappers around them.
     */
    val effects = effectList.toMutableStateList()
    /**
     * Used by scrollToEffect; when null, scrollToEffect does nothing and reset scrolls through
     * fallbackScope instead.
     */
    var scope: CoroutineScope? = null
    var fallbackScope: CoroutineScope? = null
    /**
     * Created on first access, so a manager that is never shown allocates no list state.
     */
    val listState by lazy { LazyListState() }
    /**
     * Holds an effect id, not a list position: scrollToEffect stores an id here and
     * indexOfSelected compares it with tagId; -1 means nothing selected.
     */
    private val selectedIndex = mutableIntStateOf(-1)
    var guideState: State<Boolean>? = null
    /**
     * Falls back to false when AiConfig cannot be loaded, so construction still succeeds and the
     * guide stays hidden.
     */
    private var guideFlag = mutableStateOf(
        try {
            AiConfig.isNewFunction("effect_guide")
        } catch (e: NoClassDefFoundError) { false }
    )
    /**
     * Set by swapEffects before it checks anything, so only the first call can swap; later calls
     * return false until setDisabled(false).
     */
    private var disabled = false
    /**
     * Ids that isEffectEnabled accepts by default; they are the same five values applyWrapper
     * passes to SelectedEffectItem.
     */
    val allowedIds: IntArray by lazy {
        intArrayOf(12, 13, 14, 15, 16)
    }

    private fun reserved() {}

    companion object {
        fun isNotPrimary(i: Int): Boolean = i != 2

        @DrawableRes
        fun getTagResId(tagId: Int): Int =
            if (isHotTag(tagId)) com.ralbenex.commont.R.drawable.ic_tag_hot else com.ralbenex.commont.R.drawable.ic_tag_new

        fun isHotTag(tagId: Int): Boolean = tagId == 2

        /**
         * Strips one SelectedEffectItem layer so a wrapper is never wrapped again.
         */
        private fun unwrap(item: BadgeItem): BadgeItem {
            return when (item) {
                is SelectedEffectItem -> item.inner
                else -> item
            }
        }

        /**
         * Chooses a wrapper per tagId: 1, 2 and 6 are always wrapped (13, 14, 16); 0 and 11 only
         * when they match selectedId (15, 12). Example: tagId 11 with selectedId 0 comes back
         * unwrapped. With super resolution disallowed every item is unwrapped.
         */
        private fun applyWrapper(item: BadgeItem, selectedId: Int): BadgeItem {
            if (!AppFeatures.isSuperResolutionAllowed()) return unwrap(item)
            return when (item.tagId) {
                0 -> if (selectedId == 0) SelectedEffectItem(item, 15) else unwrap(item)
                1 -> SelectedEffectItem(item, 13)
                2 -> SelectedEffectItem(item, 14)
                6 -> SelectedEffectItem(item, 16)
                11 -> if (selectedId == 11) SelectedEffectItem(item, 12) else unwrap(item)
                else -> unwrap(item)
            }
        }

        /**
         * With super resolution disallowed the list is returned as given, without unwrapping,
         * unlike applyWrapper.
         */
        private fun wrapAll(items: List<BadgeItem>, selectedId: Int): List<BadgeItem> {
            if (!AppFeatures.isSuperResolutionAllowed()) return items
            return items.map { applyWrapper(it, selectedId) }
        }

        // 创建效果列表
        fun createEffects(context: Context, useNationalEmblem: Boolean, isSpecialVersion: Boolean): EffectStateManager {
            // The order of this list is the display order. Image-backed ids take consecutive slots
            // of the typed array only when they are not skipped.
            val effectIds = listOf(6, 8, 11, 1, 2, 0, 5, 7, 10, 17)
            val effectTypedArray: TypedArray = context.resources.obtainTypedArray(R.array.effect_image_array)

            val itemList = mutableListOf<BadgeItem>()
            // Advances only when an else-branch item is built, so skipped ids use no array slot.
            var arrayIndex = 0

            for (effectId in effectIds) {
                // Skip feature-gated items
                if (!useNationalEmblem && (effectId == 1 || effectId == 10)) continue
                if (effectId == 8 && !(isSpecialVersion && AppFeatures.isNetworkAvailable())) continue
                if (effectId == 17 && !AppFeatures.isNetworkAvailable()) continue

                val item = when (effectId) {
                    6 -> {
                        AiEffectController(
                            id = effectId,
                            image = R.drawable.ic_ai_effect_unselected,
                            title = String.format(
                                "",
                                context.getString(R.string.pe_effect_ai)
                            ),
                            costColor  = Color(0xFFFFBF00),
                            categoryName = context.getString(R.string.pe_effect_ai),
                        ).apply {
                            if (isSpecialVersion) {
                                setBubbleSize(4)
                            } else {
                                setBubbleSize(2)
                            }
                        }
                    }
                    8 -> {
                        ResourceEntry(
                            id = effectId,
                            image = R.drawable.ic_ai_effect_unselected,
                            title = String.format(
                                "",
                                context.getString(R.string.pe_effect_ai)
                            ),
                            costColor  = Color(0xFFFFBF00),
                            categoryName = context.getString(R.string.pe_effect_ai),
                        )
                    }
                    11 -> {
                        BadgeItem(
                            tagId = effectId,
                            category = R.drawable.ic_default_effect_unselected,
                            title = context.getString(R.string.pe_effect_default),
                            activeColor = Color(0xFF3D73FF),
                        )
                    }
                    else -> {
                        // A zero resource id skips the item without advancing arrayIndex, so the
                        // next image-backed id reads the same slot.
                        if (arrayIndex >= effectTypedArray.length()) continue
                        val resId = effectTypedArray.getResourceId(arrayIndex, 0)
                        if (resId == 0) continue
                        // Pre-increment makes the name number one-based: array slot 0 is formatted
                        // with 1.
                        val name = context.getString(R.string.pe_effect, ++arrayIndex)
                        BadgeItem(
                            tagId = effectId,
                            category = resId,
                            title = name,
                            activeColor = Color(0xFF3D73FF),
                            iconResId = getTagResId(effectId),
                            enabled = isNotPrimary(effectId)
                        )
                    }
                }
                itemList.add(item)
            }


            // Overwrites the enabled value set above: only tagId 2 ends up enabled, and items 6, 8
            // and 11 are changed as well.
            for (item in itemList) {
                val tagId = item.tagId
                item.enabled = isHotTag(tagId)
            }

            // 按当前效果包装列表项
            val wrapped = wrapAll(itemList, EffectStateController.resolvePreviewIndex(false))
            // Recycled only after the loop, because getResourceId and length() need the array
            // while items are built.
            effectTypedArray.recycle()

            val manager = EffectStateManager(wrapped)

            // Swapping happens after wrapping and before logging, so the log shows the final
            // order.
            if (!AppFeatures.isFeatureSix()) {
                manager.swapEffects()
            }

            // 打印创建的效果列表
            val logContext = LogUtils2.tagContext()
            val outerIndex = logContext.tagIndex()
            val outerDepth = logContext.tagDepth()
            // Returns early without touching the log context when logging is disabled.
            if (!logContext.isEnabled()) {
                return manager
            }
            // Stores the context's tag position, forces it to the values read before logging, and
            // restores it afterwards only if nothing else moved it during the loop.
            val (savedIndex, savedDepth) = synchronized(logContext) {
                logContext.tagIndex() to logContext.tagDepth()
            }
            logContext.setTagIndex(outerIndex)
            logContext.setTagDepth(outerDepth)
            try {
                var i = 0
                while(i < manager.effects.size) {
                    val effect = manager.effects[i]
                    LogUtils2.d3("EffectStateComposeManager","create: ${effect.tagId} - ${effect.description} - ${effect.category}")
                    i++
                }
            } finally {
                synchronized(logContext) {
                    if (logContext.tagIndex() == outerIndex && logContext.tagDepth() == outerDepth) {
                        logContext.setTagIndex(savedIndex)
                        logContext.setTagDepth(savedDepth)
                    }
                }
            }

            return manager
        }

        // 创建占位符列表（PE）
        fun createPlaceholders(context: Context) = EffectStateManager(MutableList(6) {
            BadgeItem(
                tagId = 9,
                category = R.drawable.ic_default_effect_unselected,
                title = Objects.requireNonNull(context.getString(R.string.pe_effect_default)),
                activeColor = Color(0xFF3D73FF),
                iconResId = com.ralbenex.commont.R.drawable.ic_tag_try,
                enabled = false,
            )
        })
    }

    // 交换效果顺序（PE）
    override fun swapEffects(): Boolean {
        // Returns false when already disabled. Otherwise it disables itself first, so even a
        // failed attempt blocks later swaps.
        if (isDisabled()) return false
        TimingLogger.startTiming("")
        val firstId = getCurrentEffectId()
        setDisabled(true)

        if (firstId != 11) {
            return false
        }

        val secondId = getCurrentEffectId()
        // Both ids come from getCurrentEffectId; if it gives the same value twice, nothing is
        // swapped.
        if (secondId == firstId) return false

        val firstPos = findFirstMatch(effects) { it.tagId == firstId } ?: return false
        val (index1, effect1) = firstPos

        val secondPos = findFirstMatch(effects) { it.tagId == secondId } ?: return false
        val (index2, effect2) = secondPos

        // 交换名称

        val description = effect1.description
        val description1 = effect1.title
        val costColor = effect1.category
        val title2 = effect2.title
        val description2 = effect2.description
        val category = effect2.category

        // Each slot keeps its own description, title and category but takes the other item's
        // unwrapped body, then is rewrapped for its own id, so wrapper state follows the slot, not
        // the item.
        effects[index1] = applyWrapper(unwrap(effect2).copyWith(description, description1, costColor), firstId)
        effects[index2] = applyWrapper(unwrap(effect1).copyWith(description2, title2, category), secondId)

        val logContext = LogUtils2.tagContext()
        val outerIndex = logContext.tagIndex()
        val outerDepth = logContext.tagDepth()
        if (logContext.isEnabled()) {
            val (savedIndex, savedDepth) = synchronized(logContext) {
                logContext.tagIndex() to logContext.tagDepth()
            }
            logContext.setTagIndex(outerIndex)
            logContext.setTagDepth(outerDepth)
            try {
                LogUtils2.i2(
                    "",
                    "Changed to CGE effect: $secondId - $description2"  ,
                    effects
                )
            } finally {
                synchronized(logContext) {
                    if (logContext.tagIndex() == outerIndex && logContext.tagDepth() == outerDepth) {
                        logContext.setTagIndex(savedIndex)
                        logContext.setTagDepth(savedDepth)
                    }
                }
            }
        }
        return true
    }

    /**
     * Linear scan that returns the first matching position and element. Example: list [a, b] with
     * a predicate true for b gives (1, b); no match gives null.
     */
    fun <T> findFirstMatch(list: List<T>, predicate: (T) -> Boolean): Pair<Int, T>? {
        for (i in list.indices) {
            val element = list[i]
            if (predicate(element)) {
                return Pair(i, element)
            }
        }
        return null
    }
    override fun resumeAiEffects() {
        getAiEffect().let { effect ->
            effect?.refreshCounts()
        }
        getSecondAiEffect().let { effect ->
            effect?.refreshCounts()
        }
    }

    // 更新 AI 进度（PE）
    override fun updateAiProgress(id: Int, progress: Int): Boolean {
        // Zero or negative progress is rejected before the id is checked. Only id 6 is accepted,
        // and the amount goes to both AI effects that are present.
        if (progress <= 0) return false
        return when (id) {
            6 -> {
                getAiEffect().let { effect ->
                    effect?.addCount(progress)
                }
                getSecondAiEffect().let { effect ->
                    effect?.addCount(progress)
                }
                true
            }
            else -> false
        }
    }

    override fun end() {
        // Guide dismissal is saved before the first AI effect consumes its free state; a missing
        // AI effect is skipped.
        persistGuideDismissed()
        getAiEffect().let { effect ->
            effect?.consumeFreeEnabled()
        }
    }
    override fun begin() {
        super.begin()
    }


    override fun triggerEffect(id: Int) {
        findEffect(id)?.clearNewBadge()
    }
    /**
     * Ids 6 and 8 count as enabled only when their count is zero or less, and a missing controller
     * gives false. Id 1 is always enabled. Any other id is enabled only if it is in allowedIds, so
     * 13 gives true and 2 gives false.
     */
    override fun isEffectEnabled(id: Int): Boolean {
        return when (id) {
            6 -> getAiEffect().let { effect ->
                effect?.countValue?.let { count -> count <= 0 }
            } ?: false
            8 -> getSecondAiEffect().let { effect ->
                effect?.countValue?.let { count -> count <= 0 }
            } ?: false
            1 -> true
            else -> isAllowed(id)
        }
    }

    /**
     * Linear search over the five ids.
     */
    override fun isAllowed(id: Int) = id in allowedIds

    override fun getSelectedId() = getSelectedIndex()

    override fun isDisabled() = disabled

    override fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }
    /**
     * Unless AI is being stopped, deselecting takes one count (never below zero this way) and
     * marks the hint as shown.
     */
    override fun onItemDeselected(id: Int, stopAi: Boolean) {
        super.onItemDeselected(id, stopAi)
        findAiEffect(id)?.let { data ->
            if (!stopAi) {
                if (data.countValue > 0) data.consumeCount()
                data.isHintShown = true
            }
        }
    }

    /**
     * Marks the item as pending, which indexOfSelected checks before the stored selection.
     */
    override fun setItemChecked(id: Int, isChecked: Boolean) {
        findEffect(id)?.setPending(isChecked)
    }

    /**
     * Changes only the in-memory flag; persistGuideDismissed also clears the stored config entry.
     */
    fun dismissGuide() {
        if (guideFlag.value) {
            guideFlag.value = false
        }
    }

    /**
     * First pass sets state 1 on every item, since the list holds only BadgeItem values.
     */
    override fun reset() {
        var i = 0
        var element: Any
        while (i < effects.size) {
            element = effects[i]
            when (element) {
                is BadgeItem -> element.state = 1
                else -> {}
            }
            i++
        }

        // Second pass clears the hint flag on AI controllers, whether bare or inside a
        // SelectedEffectItem.
        var j = 0
        while (j < effects.size) {
            element = effects[j]
            when (element) {
                is BadgeItem -> {
                    when (element) {
                        is AiEffectController -> {
                            element.isHintShown = false
                        }
                        is SelectedEffectItem -> {
                            val inner = element.inner
                            when (inner) {
                                is AiEffectController -> inner.isHintShown = false
                                else -> {}
                            }
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
            j++
        }
        // 仅在没有主作用域时用备用作用域滚回顶部
        if (scope == null) {
            fallbackScope?.launch { listState.scrollToItem(0) }
        }

        setSelectedIndex(-1)
        getAiEffect()?.refreshFreeEnabled()
    }

    override fun persistGuideDismissed() {
        // The flag check makes the config write happen at most once per manager until the flag is
        // true again.
        if (guideFlag.value) {
            guideFlag.value = false
            AiConfig.clearNewFunction("effect_guide")
        }
    }
    override fun onDisposed() {}
    override fun onEffectChanged(index: Int) {
        super.onEffectChanged(index)
    }
    /**
     * Stores the id even when it is not in the list; it scrolls only for a found position and only
     * when scope is set.
     */
    override fun scrollToEffect(id: Int) {
        setSelectedIndex(id)
        val pos = indexOfEffect(id)
        if (pos in effects.indices) {
            scope?.launch {
                with(ComposeLayoutUtils) { listState.scrollToItemCentered(pos) }
            }
        }
    }


    // 设置锁定状态（PE）
    override fun setItemLocked(id: Int, locked: Boolean) {
        val effect = findEffect(id) ?: return
        effect.setFullySelected(locked)
    }

    fun getSelectedIndex() = selectedIndex.intValue

    fun setSelectedIndex(index: Int) {
        selectedIndex.intValue = index
    }

    override fun getPreviewIndex(reversed: Boolean): Int {
        return super.getPreviewIndex(reversed)
    }

    // 获取锁定状态（PE）
    override fun isItemLocked(id: Int): Boolean {
        // Returns false when no effect matches the id.
        return findEffect(id)?.isFullySelected() ?: false
    }

    override fun getCurrentEffectId(): Int {
        return super.getCurrentEffectId()
    }

    // 获取名称（PE）
    override fun getItemName(id: Int): String {
        return findEffect(id)?.description ?: ""
    }

    // 获取标题（PE）
    override fun getItemTitle(id: Int): String {
        return findEffect(id)?.title ?: ""
    }

    // 获取AI效果（PE）
    fun getAiEffect(): AiEffectController? {
        // Id 6 is the first AI effect and id 8 the second; both return null when absent or not a
        // controller.
        return findAiEffect(6)
    }
    // 获取第二个 AI 效果（PE）
    fun getSecondAiEffect(): AiEffectController? {
        return findAiEffect(8)
    }

    fun stopAiAnimation() {
        getAiEffect().let { it?.consumeFreeEnabled() }
    }

    // 查找效果（PE）
    fun findAiEffect(id: Int): AiEffectController? {
        // Takes the first isSameType match. A wrapper yields its inner controller only when the
        // wrapper's tagId equals id exactly.
        val first = effects.firstOrNull { it.isSameType(id) }
        return when (first) {
            is AiEffectController -> first
            is SelectedEffectItem -> if (id == first.tagId) first.inner as? AiEffectController else null
            else -> null
        }
    }

    // 查找效果（PE）
    fun findEffect(id: Int): BadgeItem? {
        // Exceptions from the lookup are rethrown in debug builds and become null otherwise.
        return try {
            effects.firstOrNull { it.isSameType(id) }
        } catch (e: Exception) {
            if (AppFeatures.isDebugBuildCached()) throw e
            null
        }
    }

    // 索引选中（PE）
    fun indexOfSelected(): Int {
        // A pending item wins over the stored selection; -1 when neither matches.
        return effects.indexOfFirst { it.isPending() }.takeIf { it != -1 }
            ?: effects.indexOfFirst { it.tagId == getSelectedIndex() }
    }

    // 索引效果（PE）
    fun indexOfEffect(id: Int): Int {
        return try {
            effects.indexOfFirst { it.isSameType(id) }
        } catch (e: Exception) {
            if (AppFeatures.isDebugBuildCached()) throw e
            -1
        }
    }

    // 下一个效果（PE）
    fun nextEffectId(currentId: Int): Int {
        // Returns -1 for an unset id or an id not in the list.
        if (currentId == -1) return -1
        val index = indexOfEffect(currentId)
        if (index == -1) return -1
        // Wraps around: in a three-item list, index 2 is followed by index 0.
        val nextIndex = if (index + 1 in effects.indices) index + 1 else 0
        return effects[nextIndex].tagId
    }


    // 是否显示指南（PE）
    override fun isGuideShown(): Boolean {
        return guideFlag.value
    }

}
