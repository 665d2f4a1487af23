/*
 * Holds one LazyListState and one LazyGridState, each built on first access, plus two observable
 * flags that record which one a composable has registered through useLazyListState or
 * useLazyGridState. The scroll and query methods branch on those flags. They check the list first,
 * then the grid, and otherwise report an error in debug builds or return a fallback. Registration
 * runs inside DisposableEffect, so a flag turns true only after the composition commits, and calls
 * made before that find neither state active. The initial offset provider is read once by
 * whichever state is built first, and the other state starts at zero.
 */
package com.ralbenex.commont.base.windowadapter

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.IntOffset
import com.ralbenex.commont.utils.animateScrollToItemCenterEx
import com.ralbenex.commont.utils.animateScrollToItemEndEx
import com.ralbenex.commont.utils.ScrollUtils
import unnamed.AppFeatures
import unnamed.ErrorReporter4
import unnamed.ComposeLayoutUtils
import unnamed.LazyListUtils

/** 管理列表或網格的懶加載狀態 */
class AdapterLazyState(
    /** 初始偏移量提供者，用於在懶加載狀態創建時提供初始偏移量 */
    var initialOffsetProvider: (() -> IntOffset)? = null,
) {
    // 延遲創建的列表狀態，首次使用時取得初始偏移量
    private val listState: LazyListState by lazy { withOffset { offsetX, offsetY -> LazyListState(offsetX, offsetY) } }
    // 延遲創建的網格狀態，首次使用時取得初始偏移量
    private val gridState: LazyGridState by lazy { withOffset { offsetX, offsetY -> LazyGridState(offsetX, offsetY) } }
    // 標記網格是否正在使用中
    private val gridUsed = mutableStateOf(false)
    // 標記列表是否正在使用中
    private val listUsed = mutableStateOf(false)

    /**
     * 以當前活動的懶加載狀態（列表或網格）滾動到指定索引的項目。
     *
     * @param index 指定索引。
     */
    suspend fun scrollToItem(index: Int) {
        // The list flag is tested first. In release builds the registration checks are skipped, so
        // both flags can be set at once, and then the list wins.
        when {
            // Jumps without animation and puts the item's leading edge at the top with a scroll
            // offset of 0.
            isListUsed -> listState.scrollToItem(index, 0)
            isGridUsed -> gridState.scrollToItem(index, 0)

            else ->
                warnNoActiveState { "scrollToItem" }
        }
    }

    /**
     * 以動畫方式滾動到指定索引的項目，列表時項目起點在 [offset] 像素處；網格忽略 offset。
     */
    suspend fun animateScrollToItem(index: Int, offset: Float = 0f) {
        when {
            // The offset reaches only the list path; the grid call always animates the item to its
            // default position.
            isListUsed -> ScrollUtils.animateScrollToIndex(listState, index, offset)
            isGridUsed -> gridState.animateScrollToItem(index)
            else ->
                warnNoActiveState { "animateScrollToItem" }
        }
    }

    /**
     * 設置網格狀態是否正在使用。
     */
    private fun setGridUsed(
        value: Boolean,
    ) {
        // The flag is snapshot state, so composables that read isGridUsed recompose when it
        // changes.
        gridUsed.value = value
    }

    /**
     * 設置列表狀態是否正在使用。
     */
    private fun setListUsed(
        value: Boolean,
    ) {
        listUsed.value = value
    }

    /**
     * 登記並返回懶加載網格狀態，離開組合時解除登記。
     */
    @Composable
    fun useLazyGridState(): LazyGridState {
        // Keyed on this instance, so the effect runs again only if the composable starts using a
        // different AdapterLazyState. Only the else branch sets the flag and registers the
        // onDispose that clears it.
        DisposableEffect(this) {
            when {
                // 已經使用了 LazyListState 時報錯
                AppFeatures.isDebugBuildCached() && isListUsed ->
                    ErrorReporter4.fail("AdapterLazyState: 当前已使用 LazyListState，无法再使用 LazyGridState。")

                // 已經使用了 LazyGridState 時報錯
                AppFeatures.isDebugBuildCached() && isGridUsed ->
                    ErrorReporter4.fail("AdapterLazyState: LazyGridState 已经在使用中。")

                // 否則，設置為正在使用 LazyGridState
                else -> {
                    // 設置為正在使用
                    setGridUsed(true)
                    // Clearing on dispose lets another composable register the grid, or the list,
                    // once this one leaves the composition.
                    onDispose {
                        // 設置為未使用
                        setGridUsed(false)
                    }
                }
            }
        }
        // The state is returned during composition, before the effect has run, so it is built even
        // when registration reports a conflict.
        return getLazyGridState()
    }

    /**
     * 登記並返回懶加載列表狀態，離開組合時解除登記。
     */
    @Composable
    fun useLazyListState(): LazyListState {
        DisposableEffect(this) {
            when {
                // 已經使用了 LazyGridState 時報錯
                AppFeatures.isDebugBuildCached() && isGridUsed ->
                    ErrorReporter4.fail("AdapterLazyState: 当前已使用 LazyGridState，无法再使用 LazyListState。")

                // 已經使用了 LazyListState 時報錯
                AppFeatures.isDebugBuildCached() && isListUsed ->
                    ErrorReporter4.fail("AdapterLazyState: LazyListState 已经在使用中。")

                // 否則，設置為正在使用 LazyListState
                else -> {
                    // 設置為正在使用
                    setListUsed(true)
                    // Clearing on dispose lets another composable register the list, or the grid,
                    // once this one leaves the composition.
                    onDispose {
                        // 設置為未使用
                        setListUsed(false)
                    }
                }
            }
        }
        return getLazyListState()
    }

    /**
     * 根據是否使用網格來選擇發出不同的調用。
     */
    inline fun <T> selectByMode(
        isGrid: Boolean,
        listBlock: LazyListState.() -> T,
        gridBlock: LazyGridState.() -> T,
    ): T =
        if (isGrid) {
            // The choice follows the caller's isGrid argument, not the flags, so this can touch or
            // build a state that nothing has registered.
            getLazyGridState().gridBlock()
        } else {
            getLazyListState().listBlock()
        }

    /**
     * 根據激活的狀態來選擇發出不同的調用。
     */
    inline fun <T> selectByActiveState(
        listBlock: LazyListState.() -> T,
        gridBlock: LazyGridState.() -> T,
        elseValue: () -> T,
    ): T =
        when {
            // elseValue is called only when neither flag is set.
            isListUsed -> getLazyListState().listBlock()
            isGridUsed -> getLazyGridState().gridBlock()
            else -> elseValue()
        }

    /**
     * PublishedApi lets the public inline selectors, which are inlined into callers, reach these
     * internal members. Each access also triggers the lazy creation.
     */
    @PublishedApi
    internal fun getLazyListState(): LazyListState {
        return listState
    }

    @PublishedApi
    internal fun getLazyGridState(): LazyGridState {
        return gridState
    }

    /**
     * 列表狀態正在使用時返回它，否則返回 null。
     */
    fun getActiveListState(): LazyListState? =
        if (isListUsed) {
            // Returns null until the DisposableEffect in useLazyListState has run, even during the
            // first composition that registers it.
            getLazyListState()
        } else {
            null
        }

    /**
     * 網格狀態正在使用時返回它，否則返回 null。
     */
    fun getActiveGridState(): LazyGridState? =
        if (isGridUsed) {
            getLazyGridState()
        } else {
            null
        }

    /**
     * Reading this inside composition subscribes the reader to registration changes.
     */
    @PublishedApi
    internal val isGridUsed: Boolean get() = gridUsed.value

    @PublishedApi
    internal val isListUsed: Boolean get() = listUsed.value

    /**
     * 若兩種懶加載狀態都未被使用時，報告錯誤。
     * @param actionName 需要描述的操作名稱。
     */
    private inline fun warnNoActiveState(crossinline actionName: () -> String) {
        // Reports only in debug builds; in release builds a scroll with no registered state
        // silently does nothing.
        if (AppFeatures.isDebugBuildCached() && !isListUsed && !isGridUsed) {
            ErrorReporter4.fail(
                "AdapterLazyState: ${actionName()} 时，既没有使用 LazyListState，也没有使用 LazyGridState。",
            )
        }
    }

    // 取得並清除初始偏移量，確保只在創建時使用一次
    private inline fun <T> withOffset(crossinline block: (offsetX: Int, offsetY: Int) -> T): T {
        // For example, a provider returning IntOffset(3, 40) makes the first state start with item
        // 3 as its first visible item, scrolled 40 px into it.
        val initialOffset = initialOffsetProvider?.invoke() ?: IntOffset.Zero
        // Cleared so the second state built gets IntOffset.Zero, and so a captured lambda is not
        // kept alive.
        initialOffsetProvider = null
        return block(initialOffset.x, initialOffset.y)
    }

    /**
     * 以動畫方式滾動到指定索引的項目。
     * @param index 指定索引。
     */
    suspend fun animateScrollToStartItem(index: Int) {
        when {
            // In this method and in the start, center and end variants below, the grid branch is
            // always a plain animateScrollToItem(index), so the placement only applies to lists.
            isListUsed -> with(ComposeLayoutUtils) { getLazyListState().scrollToItemAtStart(index) } // 注意lazyListState的延遲創建
            isGridUsed -> getLazyGridState().animateScrollToItem(index)
            else ->
                warnNoActiveState { "animateScrollToStartItem" }
        }
    }

    /**
     * 以動畫方式滾動到指定索引的項目。
     * @param index 指定索引。
     */
    suspend fun animateScrollAndStartItem(index: Int) {
        when {
            isListUsed -> LazyListUtils.animateToIndex(getLazyListState(), index) // 注意lazyListState的延遲創建
            isGridUsed -> getLazyGridState().animateScrollToItem(index)
            else ->
                warnNoActiveState { "animateScrollAndStartItem" }
        }
    }

    /**
     * 以動畫方式滾動到指定索引的項目。
     * @param index 指定索引。
     */
    suspend fun animateScrollToCenterItem(index: Int) {
        when {
            isListUsed -> with(ComposeLayoutUtils) { getLazyListState().animateScrollToCenterItem(index) }
            isGridUsed -> getLazyGridState().animateScrollToItem(index)
            else ->
                warnNoActiveState { "animateScrollToCenterItem" }
        }
    }

    /**
     * 啟用列表或者網格的狀態滾動到指定的index中心
     */
    suspend fun animateScrollToCenterItem2(index: Int) {
        when {
            isListUsed -> with(ComposeLayoutUtils) { getLazyListState().scrollToItemCentered(index) }
            isGridUsed -> getLazyGridState().animateScrollToItem(index)
            else ->
                warnNoActiveState {
                    "animateScrollToCenterItem2"
                }
        }
    }

    /**
     * 以動畫方式滾動到指定索引的項目。
     * @param index 指定索引。
     */
    suspend fun animateScrollToItemCenterEx(
        index: Int,
        offsetCenter: Float = 0f,
    ) {
        when {
            // offsetCenter is passed only to the list helper; the grid ignores it.
            isListUsed -> getLazyListState().animateScrollToItemCenterEx(index, offsetCenter)
            isGridUsed -> getLazyGridState().animateScrollToItem(index)
            else -> warnNoActiveState { "animateScrollToItemCenterEx" }
        }
    }

    /**
     * 以動畫方式滾動到指定索引的項目。
     * @param index 指定索引。
     */
    suspend fun animateScrollToItemEndEx(
        index: Int,
    ) {
        when {
            isListUsed -> getLazyListState().animateScrollToItemEndEx(index)
            isGridUsed -> getLazyGridState().animateScrollToItem(index)
            else -> warnNoActiveState { "animateScrollToItemEndEx" }
        }
    }
    // ----- 其他部分 ---------------------------------------------

    /**
     * 檢查當前的懶加載狀態（列表或網格）是否有可見項目。
     */
    fun hasVisibleItems(): Boolean {
        // The else branch returns false from the function directly, so having no registered state
        // counts as having no visible items.
        val emptyVisibleItems =
            when {
                // layoutInfo reflects the last measured layout, so this is empty before the first
                // layout pass or when there are no items.
                isListUsed -> getLazyListState().layoutInfo.visibleItemsInfo.isEmpty()
                isGridUsed -> getLazyGridState().layoutInfo.visibleItemsInfo.isEmpty()
                else -> return false
            }
        return !emptyVisibleItems
    }
}
