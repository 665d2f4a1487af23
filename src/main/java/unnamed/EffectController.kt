/*
 * Keeps one selected category index in sync between a category list (a LazyListState) and an
 * effect list reached through a ScrollStateHolder. The holder chosen by setLayoutItems or
 * setSelectedItem decides whose layout is observed. getSelectIndexState collects that layout,
 * works out which category sits at the centre, writes it to selectIndex and centres the category
 * list on it. Explicit selections (selectIndexAnimated, scrollToSelectedItem,
 * selectIndexAndScroll) set selectIndex themselves and use scrollInProgress and settled so the
 * layout observer does not overwrite them while they scroll.
 */
package unnamed

import androidx.annotation.IntRange
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import com.ralbenex.commont.utils.animateScrollToItemCenterEx
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

/**
 * headerOffset turns a category index into a category-list position, and centerOffset shifts
 * effect-list positions. With the defaults, category 0 maps to list item 1.
 */
class EffectController(
    private val headerOffset: Int = 1,
    private val centerOffset: Int = 1,
) {
    /**
     * Shared index handed to Compose as IntState; -1 means no category is selected.
     */
    private val selectIndex: MutableIntState = mutableIntStateOf(0)
    /**
     * Held in snapshot state so the layout flow re-reads it, and switching holders switches which
     * effect list is observed.
     */
    private val selectedItem = mutableStateOf<ScrollStateHolder?>(null)
    /**
     * Lazy, so every collection reuses one flow instance.
     */
    private val cachedLayoutInfoFlow by lazy {
        createLayoutInfoFlow()
    }

    // 主项目标
    private var primaryItem: ScrollStateHolder? = null
    // 备选项目标
    private var fallbackItem: ScrollStateHolder? = null
    private var listState: LazyListState? = null
    private var items: List<FilterEffectGroup> = listOf()
    /**
     * When false, computeCenteredIndex yields -1 and scrollToSelectedItem returns early unless
     * forced.
     */
    private var settled = true
    /**
     * True for the whole of an explicit scroll, so layout changes caused by that scroll are not
     * read back as a new selection.
     */
    private var scrollInProgress = false
    private var coroutineScope: CoroutineScope? = null
    private var debugLogEnabled = false
    private val scrollSpacing = 2f


    private fun createLayoutInfoFlow(): Flow<LazyListLayoutInfo> {
        // Re-emits whenever a snapshot value read in currentLayoutInfo changes; it emits nothing
        // while no holder or list state is available.
        return snapshotFlow { currentLayoutInfo() }.filterNotNull()
    }

    private fun currentLayoutInfo(): LazyListLayoutInfo? {
        return getSelectedLayoutItem()?.let { item ->
            LazyListUtils.getListState(item)?.layoutInfo
        }
    }

    /** 更新选择索引 */
    fun setSelectIndexValue(@IntRange(from = -1) index: Int) {
        selectIndex.intValue = index
        // A negative index leaves the controller unsettled, which pauses layout-driven selection.
        settled = index >= 0
    }

    /** 更新选择索引并(可选)滚动到列表开头 */
    fun selectIndexAndScroll(@IntRange(to = -1) index: Int, scope: CoroutineScope? = null) {
        // Compared before the write; it adds a 100 ms wait before the primary holder scrolls only
        // when the index actually changes.
        val shouldSeek = selectIndex.intValue != index
        selectIndex.intValue = index
        settled = false
        // Both scrolls launch only when a scope is passed; with a null scope just the index and
        // settled flag change.
        listState?.apply {
            scope?.launch { animateScrollToItem(0) }
        }
        getPrimaryItem()?.let {
            scope?.launch {
                if (shouldSeek) {
                    delay(100)
                }
                LazyListUtils.scrollToTarget(it, 0)
            }
        }
    }

    /** 设置使用的协程域 */
    fun setCoroutineScope(scope: CoroutineScope?) {
        this.coroutineScope = scope
    }

    /** 设置LazyListState */
    fun setListState(state: LazyListState?) {
        this.listState = state
    }

    fun setSelectedItem(item: ScrollStateHolder?) {
        selectedItem.value = item
    }

    /** 设置布局项 */
    fun setLayoutItems(defaultItem: ScrollStateHolder?, primaryItem: ScrollStateHolder?, isScrollFrozen: Boolean) {
        this.fallbackItem = defaultItem
        this.primaryItem = primaryItem
        // A frozen scroll targets the primary holder and otherwise the fallback one; either may be
        // null, which clears the selection.
        val chosenItem = if (isScrollFrozen) primaryItem else defaultItem
        setSelectedItem(chosenItem)
    }

    /** 设置动效LazyList项 */
    fun setEffectLazyListState1(item: ScrollStateHolder?) {
        setSelectedItem(item)
    }

    /**滚动到已选定的布局项*/
    fun scrollToSelectedItem(layoutItem: StableLayoutItem?, scope: CoroutineScope, force: Boolean = false) {
        // Skipped while unsettled, so a scroll lock held through withScrollLock or
        // setSettled(false) is respected unless force is true.
        if (!settled && !force)return
        val target = getFallbackItem()
        val index = layoutItem?.index ?: -1
        val count = layoutItem?.count ?: -1
        if (target != null) {
            if (layoutItem == null) {
                scope.launch { LazyListUtils.animateScrollTarget(target, 0, scrollSpacing) }
            } else {
                // 计算目标位置
                var offset = count
                val item = items.getOrNull(index)
                item?.let { offset += it.fromIndex }
                logDebug(count, offset, item?.fromIndex)
                // 如果offset有效
                if (offset != -1) {
                    scope.launch {
                        scrollInProgress = true
                        // Written before scrolling; scrollInProgress already makes the collector
                        // ignore layout changes until the finally block runs.
                        if (index != -1) selectIndex.intValue = index
                        try {
                            val state = listState
                            if (state != null && index >= 0) {
                                // coroutineScope waits for both scrolls, so scrollInProgress is
                                // cleared only after the slower one ends.
                                coroutineScope {
                                    launch { LazyListUtils.animateScrollTarget(target, offset + centerOffset, scrollSpacing) }
                                    launch { state.animateScrollToItemCenterEx(index + headerOffset, scrollSpacing) }
                                }
                            } else {
                                LazyListUtils.animateScrollTarget(target, offset + centerOffset, scrollSpacing)
                            }
                        } catch (e: Exception) {
                            logDebug("setEffectSelectFilter", "animateScrollToCenterItem", e)
                        }finally {
                            scrollInProgress = false
                        }
                    }
                }
            }
        } else {
            // Without a target holder, only the index is recorded and nothing scrolls.
            if (index != -1) {
                selectIndex.intValue = index
            }
        }
    }

    /**设置滚动锁状态*/
    fun setSettled(b: Boolean){
        this.settled = b
    }

    /**
     * 更新选择索引并可选地动画滚动到选定项目使其居中。
     *
     * @param index 需要选择的分类索引
     * @param animateEffectToCenter 是否将动效项目滚动到中心
     * @return 无返回值
     */
    suspend fun selectIndexAnimated(index: Int, animateEffectToCenter: Boolean = true) {
        if (selectIndex.intValue == index) return // 如果当前索引已经是所选索引，则无需更新

        logDebug("setSelectIndex", "classificationIndex:$index animateEffectToCenter:$animateEffectToCenter")
        settled = true
        scrollInProgress = true
        try {
            // isChange is true only when moving between "none" (-1) and a real category. Going
            // from -1 to 3 delays the effect scroll by 100 ms, while going from 2 to 3 does not.
            val oldValue = selectIndex.intValue == -1
            val newValue = index == -1
            val isChange = oldValue != newValue
            selectIndex.intValue = index
            val state = listState
            // Index -1 resolves to the primary holder and any other index to the fallback holder.
            val targetItem = if (animateEffectToCenter) resolveLayoutItem(newValue) else null
            if (state != null && targetItem != null) {
                coroutineScope {
                    // With index -1 and headerOffset 1, this centres list item 0.
                    launch { LazyListScrollHelper.scrollToItemCentered(state, index + headerOffset) }
                    launch {
                        if (isChange) {
                            delay(100)
                        }
                        animateToCenterItem(index)
                    }
                }
            } else if (targetItem != null) {
                animateToCenterItem(index)
            } else if (state != null) {
                // 没有目标项时，直接滚动列表状态
                LazyListScrollHelper.scrollToItemCentered(state, index + headerOffset)
            }
        } finally {
            // Runs on cancellation too, so an interrupted animation does not leave the observer
            // paused.
            scrollInProgress = false
        }
    }

    /**
     * Always restores settled to true, not to its earlier value, even when the block throws.
     */
    inline fun <T> withScrollLock(block: () -> T): T {
        setSettled(false)
        try {
            return block()
        } finally {
            setSettled(true)
        }
    }

    private suspend fun animateToCenterItem(index: Int) {
        // Uses the holder chosen from the current selectIndex, which callers update before calling
        // this.
        val listState = resolveLayoutItem()?.let { LazyListUtils.getListState(it) }
        if (listState == null) return
        val classificationTargetIndex = items.getOrNull(index)?.fromIndex ?: -1
        if (classificationTargetIndex == -1) return // 检查目标索引是否有效
        // Duration grows by 10 ms per item of distance. For example, first visible item 40,
        // fromIndex 10 and centerOffset 1 give 29 items and 290 ms; jumps of 10 items or fewer
        // take 100 ms.
        val indexOffset = abs(listState.firstVisibleItemIndex - classificationTargetIndex - centerOffset)
        LazyListScrollHelper.scrollToItemAtStart(
            listState,
            classificationTargetIndex + centerOffset,
            tween(
                durationMillis = (indexOffset * 10).coerceAtLeast(100),
                easing = LinearEasing
            )
        )
    }

    private fun computeCenteredIndex(list: List<FilterEffectGroup>, layoutInfo: LazyListLayoutInfo): Int {
        // -1 acts as a "no result" value that the collector discards.
        return if (settled && !scrollInProgress) {
            CenterIndexCalculator.findCenterIndex(
                itemsAvailable = list,
                layoutInfo = layoutInfo,
                headerOffset = centerOffset
            )
        } else {
            -1
        }
    }

    fun getCoroutineScope(): CoroutineScope? {
        return coroutineScope
    }

    fun getListState(): LazyListState? {
        return listState
    }

    /** 获取主项目标*/
    fun getPrimaryItem(): ScrollStateHolder? {
        // Falls back to the currently selected holder when no primary one is set.
        return primaryItem ?: getSelectedLayoutItem()
    }

    /**
     * The default reads selectIndex at call time, so "no category" picks the primary holder.
     */
    private fun resolveLayoutItem(hasSelectedSource: Boolean = selectIndex.intValue == -1): ScrollStateHolder? {
        return if (hasSelectedSource) {
            getPrimaryItem()
        } else {
            getFallbackItem()
        }
    }

    /** 获取备选项目标*/
    fun getFallbackItem(): ScrollStateHolder? {
        // Same fallback to the selected holder as getPrimaryItem.
        return fallbackItem ?: getSelectedLayoutItem()
    }

    private fun getLayoutInfoFlow(): Flow<LazyListLayoutInfo> {
        return cachedLayoutInfoFlow
    }

    fun getSelectedLayoutItem(): ScrollStateHolder? {
        return selectedItem.value
    }

    fun isSettled(): Boolean {
        return settled
    }

    @Composable
    fun getSelectIndexState(list: List<FilterEffectGroup>): IntState {
        // Keyed on list, so a new list restarts the collection and replaces items, which
        // scrollToSelectedItem and animateToCenterItem also read.
        LaunchedEffect(list) {
            items = list
            getLayoutInfoFlow()
                .catch { throwable -> logDebug("getSelectIndexState", "catch", throwable) }
                .onCompletion { throwable -> logDebug("getSelectIndexState", "onCompletion", throwable) }
                .conflate()
                .collect { layoutInfo ->
                    val newIndex = computeCenteredIndex(list, layoutInfo)
                    // Skips unchanged indices so the category list is not re-centred on every
                    // layout frame.
                    if (newIndex < 0 || selectIndex.intValue == newIndex) return@collect
                    selectIndex.intValue = newIndex
                    try {
                        val state = getListState()
                        if (state != null) {
                            LazyListScrollHelper.scrollToItemCentered(state, newIndex + headerOffset)
                        }
                        logDebug(
                                "EffectClassificationSelectState",
                                "getSelectIndexState animateScrollToCenterItem index:$newIndex"
                        )
                    } catch (e: Exception) {
                        logDebug("getSelectIndexState", "animateScrollToCenterItem", e)
                    }
                }
        }

        // Returns the same state object on every composition, so readers recompose when
        // selectIndex changes.
        return selectIndex
    }

    @PublishedApi
    internal fun getSelectIndexState(): MutableIntState = selectIndex

    /**
     * Logs only when debugLogEnabled is true.
     */
    private fun logDebug(vararg parts: Any?) {
        if (debugLogEnabled) {
            val config = Logger3.config
            val callerId = config.methodCount
            if (config.isEnabled) {
                // 临时调整日志的调用位置信息，输出后再恢复
                val (savedOffset, savedCallerId) = synchronized(config) {
                    config.stackOffset to config.methodCount
                }
                config.stackOffset = 1
                config.methodCount = callerId
                try {
                    Logger3.log("EffectClassificationSelectState", *parts)
                } finally {
                    synchronized(config) {
                        // Restores the values only if nothing else changed them during the log
                        // call, so a concurrent change is not overwritten.
                        if (config.stackOffset == 1 && config.methodCount == callerId) {
                            config.stackOffset = savedOffset
                            config.methodCount = savedCallerId
                        }
                    }
                }
            }
        }
    }
}
