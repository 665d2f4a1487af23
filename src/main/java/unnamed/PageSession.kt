/*
 * Tracks a page's item list and its selection state. Subclasses supply `source` and
 * `isWideLayout`, from which a `CollectionCache` and an `EffectController` are created lazily.
 * `startCollecting` runs the loader's initial load and copies every list it emits into `items`.
 * The controller's selected index decides which list is visible (-1 means none selected), and
 * selection calls store the item's key and then scroll through the controller or through
 * `LazyListUtils`.
 */
package unnamed

import coil3.ImageLoader
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

abstract class PageSession(
    val store: ImageLoader,
    context: Context,
) {

    abstract val source: SectionedList
    abstract val isWideLayout: Boolean

    // 视图加载器
    private val loaderLazy = lazy { createLoader(context) }
    /**
     * Created on first access, so `source` must already be set by the subclass by then.
     */
    val loader by loaderLazy

    // 控制器
    private val controllerLazy = lazy { createController() }
    val controller by controllerLazy


    private fun createLoader(context: Context) =
        CollectionCache(context, source)

    private fun createController() =
        buildController()


    open fun buildController() = EffectController(
        1,
        if (isWideLayout) 1 else 0
    )

    private val noSelection = derivedStateOf { isNoneSelected() }

    /**
     * Reads snapshot state, so `noSelection` recomputes whenever the controller's index changes.
     */
    private fun isNoneSelected() = controller.getSelectIndexState().intValue == -1

    // 当前选中的位置
    private val selectedOffsetState: MutableState<FilterKey> = mutableStateOf(FilterKey(FilterKey.INVALID))

    // 当前原始列表中，已加载过的视图列表
    private val items = mutableStateListOf<StableLayoutItem>()

    // 可见列表
    private val visibleItems = derivedStateOf { computeVisibleItems() }

    val visibleItemList: List<StableLayoutItem> get() = visibleItems.value

    /**
     * With nothing selected this shows the collected `items`; otherwise it shows
     * `source.allItems`.
     */
    private fun computeVisibleItems(): List<StableLayoutItem> {
        return if (controller.getSelectIndexState().intValue == -1) {
            // 显示所有
            items
        } else {
            // 显示原始数据
            source.allItems
        }
    }

    /**
     * Returns -1 when no loaded item has that packed key.
     */
    fun indexOfId(signId: Long) =
        items.indexOfFirst { it.packedSize.packed == signId }

    fun hasNoSelection() = noSelection.value

    val selectedOffset: Long get() = selectedOffsetState.value.packed

    /**
     * Yields null if there are no sections, the first section is empty, or its first item is not
     * unset.
     */
    fun findFirstLoadedItem(): StableLayoutItem? =
        source.sections?.firstOrNull()?.artEffectList?.firstOrNull()
            ?.takeIf { it.isUnset() }

    /**
     * Page 0 is the collected list and page n maps to section n-1, so page 2 reads sections[1]; an
     * absent section gives an empty list.
     */
    fun getItemsAt(page: Int): List<StableLayoutItem> {
        return if (page == 0) {
            items
        } else {
            source.sections?.getOrNull(page - 1)?.artEffectList ?: emptyList()
        }
    }

    fun setSelectedOffset(i: Long) {
        selectedOffsetState.value = FilterKey(i)
    }

    /**
     * Suspends until both children end; a failed initialize cancels the collector.
     */
    suspend fun startCollecting() {
        coroutineScope {
            // 触发初始加载
            launch() {
                loader.initialize()
            }

            // 收集数据
            launch() {
                // Flow errors are logged and end collection without rethrowing.
                loader.collectionFlow.catch { it ->
                    LogUtils2.logError("collectionEffectFlow", it)
                }.collect(object : FlowCollector<List<StableLayoutItem>> {
                    override suspend fun emit(value: List<StableLayoutItem>) {
                        LogUtils2.e3(value)
                        LogUtils2.e3(value.map { it.packedSize })
                        // Replaces the contents rather than appending, so the list always matches
                        // the latest emission.
                        items.clear()
                        items.addAll(value)
                    }
                })
            }
        }
    }

    fun applySelection(index: Int, item: StableLayoutItem?, cope: CoroutineScope) {
        setSelectedOffset(item?.packedSize?.packed ?: FilterKey.INVALID)
        // This branch follows the controller's index, not the offset just stored.
        if (!hasNoSelection()) {
            controller.scrollToSelectedItem(item, cope)
        } else {
            val splitter = controller.getPrimaryItem()
            // Skips scrolling when the index is negative, for example when the item was not found
            // in the visible list.
            if (index < 0 || splitter == null) return
            cope.launch {
                LazyListUtils.animateScrollTarget(
                    splitter,
                    index
                )
            }
        }
    }

    fun selectItem(item: StableLayoutItem?, cope: CoroutineScope) {
        if (hasNoSelection()) {
            // Gives -1 when the item is absent, and `applySelection` then skips the scroll.
            val masterIndex = visibleItemList.indexOf(item)
            applySelection(masterIndex, item, cope)
        } else {
            applySelection(-1, item, cope)
        }
    }
}
