/*
 * Holds the UI state of one effect classification panel: the open flag, list and pager scroll
 * state, the selected group, and the filters that match collected items. Groups are built lazily
 * from the provider's sections minus the first one, shifted down by one index, and cached on first
 * use; building them also expands the first group. launchCollectors initializes the adapter and,
 * in parallel, maps each emission of its collectionFlow to matching filters, replacing filterList.
 * Selection and scrolling calls are forwarded to the controller, and equality and hashing depend
 * only on the provider's title resource id.
 */
package unnamed

import androidx.annotation.IntRange
import androidx.annotation.StringRes
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.IntState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.commont.utils.PagerStateCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 特效分类框架。
 */
abstract class EffectPanelState {
    /**
     * Compose state backs isPanelOpen, so composables that read it recompose when it changes.
     */
    private val panelOpenState = mutableStateOf(false)
    var isPanelOpen: Boolean
        get() = panelOpenState.value
        set(value) {
            panelOpenState.value = value
        }

    /**
     * This is a plain field, not snapshot state, so changing it does not trigger recomposition.
     */
    var isSelecting: Boolean = false

    /**
     * This stays null until getOrCreateGroups first builds the groups, and nothing here resets it.
     */
    private var groupsCache: List<PageState>? = null
    /**
     * This is set only by createPagerState, so scrollPagerToPage does nothing before that call.
     */
    private var pagerState: PagerState? = null

    val listState = LazyListState()
    val adapterState = AdapterLazyState()
    private val selectedGroupState = mutableStateOf<PageState?>(null)

    protected abstract val provider: SectionedList

    abstract fun getFilterCount(): Int

    /** Composable: 返回当前选中组在分区列表中的索引状态。 */
    @Composable
    fun getSelectedGroupIndexState(): IntState = controller.getSelectIndexState(sourceGroups)

    /** 没有特效被选中时返回 true。 */
    fun hasNoSelectedEffect(): Boolean = controller.getSelectIndexState().intValue == -1

    val selectedGroup: PageState?
        get() = selectedGroupState.value

    /**
     * The controller is created on first access and is wired to this object's adapterState and
     * listState.
     */
    val controller: EffectController by lazy {
        EffectController().apply {
            setEffectLazyListState1(ScrollStateHolder.VariableState(adapterState))
            setListState(listState)
        }
    }

    val effectAdapter: CollectionCache by lazy {
        CollectionCache(AppUtils.getApplication(), provider)
    }
    val filterList: SnapshotStateList<CollectionSelectionState> = mutableStateListOf()
    /**
     * The first section is dropped; if getSections returns an empty list, removeAt(0) throws
     * IndexOutOfBoundsException.
     */
    private val sourceGroups by lazy {
        provider.getSections().toMutableList().apply {
            removeAt(0)
        }
    }
    companion object {
        /** 返回全部特效分类。 */
        fun getClassifications(): List<EffectPanelState> = listOf(
            NodeFactory(),
            NodeFactory2(),
            ViewTypeFactory()
        )
    }

    /**
     * This suspends until both child coroutines finish; catch logs an upstream error and then lets
     * the flow complete.
     */
    suspend fun launchCollectors() {
        coroutineScope {
            launch { effectAdapter.initialize() }
            launch {
                effectAdapter.collectionFlow
                    .catch { e -> LogUtils2.logError("collectionEffectFlow", e) }
                    .map<List<StableLayoutItem>, List<CollectionSelectionState>> { items ->
                        val groups = getOrCreateGroups()
                        // Items with no matching filter are dropped rather than mapped to null
                        // entries.
                        items.mapNotNull { stable -> findFilter(groups, stable) }
                    }
                    .collect { items ->
                        filterList.clear()
                        // Each emission replaces the whole list, because it is cleared before the
                        // new items are added.
                        filterList.addAll(items)
                    }
            }
        }
    }

    private fun mapToGroups(effectGroups: List<FilterEffectGroup>): List<PageState> {
        // The counter runs across all groups, so for groups of 3 and 2 items,
        // indexInClassification is 0..2 and then 3..4.
        var index = 0
        return effectGroups.map { group ->
            val startIndex = group.fromIndex
            val endIndex = group.toIndex
            // 起止位置整体前移一位
            group.fromIndex = startIndex - 1
            group.toIndex = endIndex - 1
            PageState(
                titleRes = (group.name as FilterName.ResourceId).value(),
                items = group.artEffectList.map { item ->
                    createFilter(item, index++).apply {
                        val layoutInfo = collection.layoutInfo
                        // The layout index moves down one position, keeping layoutInfo and count;
                        // this is skipped when the index is negative or there is no layout.
                        if (collection.index >= 0 && layoutInfo != null) {
                            collection.setLayout(collection.index - 1, layoutInfo, collection.count)
                        }
                    }
                },
                selectedIndex = startIndex,
                pageCount = endIndex
            )
        }
    }

    protected abstract fun createFilter(
        item: StableLayoutItem,
        indexInClassification: Int
    ): CollectionSelectionState

    fun selectEffectIndex(@IntRange(from = -1) index: Int) {
        controller.setSelectIndexValue(index)
    }

    fun selectFilter(
        item: CollectionSelectionState,
        coroutineScope: CoroutineScope,
        animate: Boolean = false
    ) {
        controller.scrollToSelectedItem(item.collection, coroutineScope, animate)
    }

    fun resetSelection() {
        controller.selectIndexAndScroll(-1)
    }

    suspend fun scrollToFilter(index: Int) {
        controller.selectIndexAnimated(index)
    }

    /**
     * Collapsing the old group before expanding the new one keeps at most one group expanded
     * through this method.
     */
    fun setSelectedPageState(group: PageState?) {
        selectedGroup?.setExpanded(false)
        group?.setExpanded(true)
        selectedGroupState.value = group
    }

    suspend fun scrollPagerToPage(targetPage: Int) {
        pagerState?.scrollToPage(targetPage)
    }

    open fun belongsTo(item: CollectionSelectionState): Boolean =
        provider.belongsToGroup(item.collection)

    fun containsEffect(filterKey: Long): Boolean =
        provider.isGroup(FilterKey(filterKey).filterType)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two instances are equal only if they are the same concrete class and have the same title
        // resource id.
        if (javaClass != other?.javaClass) return false
        return getTitleResId() == (other as EffectPanelState).getTitleResId()
    }

    open fun buildGroups(): List<PageState> = mapToGroups(sourceGroups)

    override fun hashCode(): Int = getTitleResId()

    private fun findFilter(groups: List<PageState>, stable: StableLayoutItem): CollectionSelectionState? {
        // stable.index is offset by one, like the shifted groups. For index 2 and count 3, the
        // fast path checks groups[1].items[3] and accepts it only if packedSize matches.
        val groupIndex = stable.index - 1
        val itemIndex = stable.count
        val atPositionInGroup =
            groups.getOrNull(groupIndex)?.items?.getOrNull(itemIndex)
        if (atPositionInGroup != null && atPositionInGroup.collection.packedSize == stable.packedSize) {
            return atPositionInGroup
        }
        // Otherwise, every group is scanned for the first filter with an equal packedSize, and
        // null is returned if none matches.
        return groups.firstNotNullOfOrNull { group ->
            group.items.firstOrNull { filter ->
                filter.collection.packedSize == stable.packedSize
            }
        }
    }

    data class FindEffectResult(
        val group: PageState,
        val groupIndex: Int,
        val filter: CollectionSelectionState,
        val filterIndex: Int
    )

    fun findEffectResult(filterKey: Long): FindEffectResult? {
        /**
         * Keys whose type differs from getFilterCount() are rejected before any scan.
         */
        if (FilterKey(filterKey).filterType != getFilterCount()) return null
        getGroupList().forEachIndexed { groupIndex, group ->
            group.items.forEachIndexed { itemIndex, item ->
                if (item.collection.packedSize.packed == filterKey) {
                    // The first match in group order, then item order, wins.
                    return FindEffectResult(group, groupIndex, item, itemIndex)
                }
            }
        }
        return null
    }

    fun getGroupList(): List<PageState> = getOrCreateGroups()

    private fun getOrCreateGroups(): List<PageState> {
        // Building the groups also selects the first one, or null if the list is empty.
        return groupsCache ?: buildGroups()
            .also {
                groupsCache = it
                setSelectedPageState(it.firstOrNull())
            }
    }

    fun createPagerState(): PagerState {
        val groups = getGroupList()
        val current = selectedGroup
        // Page 0 means no group is selected, and group i maps to page i+1. A selected group
        // missing from the list gives indexOf -1, which becomes page 0.
        val index = current?.let { groups.indexOf(it) + 1 } ?: 0
        return PagerStateCompat(
            currentPage = index.coerceAtLeast(0),
            pageCountFunction = { groups.size + 1 }
        ).also {
            pagerState = it
        }
    }

    /**
     * This returns -1 when no group is expanded.
     */
    fun indexOfSelectedGroup(): Int = getGroupList().indexOfFirst { it.isExpanded() }

    @StringRes
    fun getTitleResId(): Int = (provider.getContext() as FilterName.ResourceId).value()
}
