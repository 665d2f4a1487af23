/*
 * Supplies paged data for a puzzle background picker: a list of categories and, for each category,
 * a list of selectable items. The category flow pages rows from the local database while a remote
 * mediator fills that database from the network. It then drops types 0 and 1 and prepends a fixed
 * pure-color category. textureFlowFor picks the item flow for the selected category. The UI must
 * assign pagingItems before refreshItem can reload it and notify listeners registered with
 * addListener.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.ui.graphics.Color
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.TerminalSeparatorType
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import androidx.paging.filter
import androidx.paging.insertHeaderItem
import androidx.paging.map
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.PuzzleTextureBean
import com.ralbenex.database.bean.PuzzleTypeBean
import com.ralbenex.database.paging.PuzzleTextureRemoteMediator
import com.ralbenex.puzzle.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map

class PuzzleTextureRepository(
    private val context: Context, private val scope: CoroutineScope
) {


    // 添加一个公共变量用于外部访问pagingItems
    var pagingItems: LazyPagingItems<PuzzleTypeClassification>? = null
    /**
     * A set, so registering the same lambda twice keeps one entry and it is invoked once per
     * refresh.
     */
    private val refreshListeners = mutableStateSetOf<(PuzzleTypeClassification, Int) -> Unit>()
    /**
     * Grows by one on every refreshItem call, even when pagingItems is null, and is handed to
     * listeners so they can tell successive refreshes apart.
     */
    private var refreshCount = 0


    /**
     * Lazy, so the Pager and its remote mediator are built on the first read of typeFlow and
     * shared by every later collector.
     */
    private val typePagingFlowLazy = lazy { createTypePagingFlow() }
    private val colorFlowLazy = lazy { createColorFlow() }
    private val placeholderFlowLazy = lazy { createPlaceholderFlow() }
    /**
     * Cache of item flows keyed by className. Entries are added by textureFlowFor and never
     * removed.
     */
    private val flowsByType = mutableMapOf<String, Flow<PagingData<PuzzleStateBase>>>()

    val typeFlow: Flow<PagingData<PuzzleTypeClassification>> get() = typePagingFlowLazy.value
    private val colorFlow: SharedFlow<PagingData<PuzzleStateBase>> get() = colorFlowLazy.value
    private val placeholderFlow: SharedFlow<PagingData<PuzzleStateBase>> get() = placeholderFlowLazy.value

    private fun createColorFlow(): SharedFlow<PagingData<PuzzleStateBase>> =
        createColorItems().let { colorItems ->
            PagingData.from(colorItems).toSharedFlow()
        }

    private fun createTypePagingSource() = TelsaTecDatabase.getDatabase(context)
        .getPuzzleTypeDao().getDomesticPaged(AppFeatures.isDomestic())

    @OptIn(ExperimentalPagingApi::class)
    private fun createTypePagingFlow(): Flow<PagingData<PuzzleTypeClassification>> {
        // Picks the string passed to the mediator from the same AppFeatures.isDomestic() flag the
        // DAO query uses.
        val cachedNetworkSource = if (AppFeatures.isDomestic()) "domestic" else "foreign"

        return Pager(
            config = PagingConfig(pageSize = 20),
            remoteMediator = PuzzleTextureRemoteMediator(
                TelsaTecDatabase.getDatabase(context),
                RetrofitFactory.instance.getRetrofit("https://privacy.example/")
                    .create(MaterialApi::class.java),
                cachedNetworkSource
            )
        ) {
            // Paging calls this factory again for every new PagingSource after an invalidation,
            // such as the mediator writing fresh rows.
            createTypePagingSource()
        }.flow.map { data ->
            data.map { toTypeItem(it) }.filter {
                // Removes rows that toTypeItem mapped to type 0 or 1, which include Import and
                // Color. Color then comes back as the header below, so it appears exactly once and
                // always first.
                it.type != 0 && it.type != 1
            }.insertHeaderItem(
                terminalSeparatorType = TerminalSeparatorType.SOURCE_COMPLETE,
                item = PuzzleTypeClassification(
                    context.getString(R.string.pure_color), "Color", 1
                )
            )
        }.cachedIn(scope)
    }

    private fun createTexturePagingSource(item: PuzzleTypeClassification) =
        TelsaTecDatabase.getDatabase(context).getPuzzleTextureDao()
            .getPagingSourceByDomesticAndClassName(AppFeatures.isDomestic(), item.className)

    /**
     * Twelve placeholders, indexed 0 to 11, shown while no category is selected.
     */
    private fun createPlaceholderFlow() = List<PuzzleStateBase>(12) { PlaceholderItem(it) }.let { items ->
        PagingData.from(items)
    }.toSharedFlow()

    /**
     * Returns an unsubscribe lambda. A duplicate registration gets a no-op, so calling it cannot
     * remove the earlier registration.
     */
    fun addListener(listener: (PuzzleTypeClassification, Int) -> Unit): () -> Unit {
        return if (refreshListeners.add(listener)) {
            { refreshListeners.remove(listener) }
        } else {
            { }
        }

    }

    /**
     * refresh() only starts an asynchronous reload. peekItem reads the current snapshot, so
     * listeners receive the item at index from before the reload. On the third call, each listener
     * gets that item with count 3.
     */
    fun refreshItem(index: Int) {
        refreshCount++
        pagingItems?.refresh()

        pagingItems?.peekItem(index)?.also { item ->
            refreshListeners.forEach { listener ->
                try {
                    listener.invoke(item, refreshCount)
                } catch (e: Exception) {
                    // A failing listener is logged and skipped, so the remaining listeners still
                    // run.
                    Log.e("NewTextureDataFactory", "refresh listener error", e)
                }
            }
        }

    }

    @Stable
    fun textureFlowFor(item: PuzzleTypeClassification?): Flow<PagingData<PuzzleStateBase>> =
        when {
            // A null selection yields the placeholder list.
            item == null -> placeholderFlow
            // Type 1 is the pure-color header added in createTypePagingFlow. It uses the static
            // color list instead of a database query.
            item.type == 1 -> colorFlow
            else -> {
                val cacheKey = item.className
                // Keyed by className, so each category keeps one Pager and its cachedIn state
                // across recompositions.
                flowsByType.getOrPut(cacheKey) {
                    // Each entity becomes an ImageItem3 with the context attached. A "select none"
                    // drawable is prepended once the source has reached its start.
                    Pager(
                        config = PagingConfig(pageSize = 20), pagingSourceFactory = {
                            createTexturePagingSource(item)
                        }).flow.map { pager ->
                        pager.map { entity ->
                            toTextureItem(entity).also { texture ->
                                if (texture is ImageItem3) texture.attachContext(context)
                            }
                        }
                            .insertHeaderItem(
                                terminalSeparatorType = TerminalSeparatorType.SOURCE_COMPLETE,
                                item = DrawableResItem(
                                    R.drawable.ic_puzzle_select_none
                                )
                            )
                    }.cachedIn(scope)
                }
            }
        }

    /**
     * TextCodec's result may be null, which toTypeItem turns into an empty label.
     */
    private fun normalizeName(names: String) = TextCodec.format(TextCodec.parse(names))

    private fun toTypeItem(entity: PuzzleTypeBean) = when (entity.className) {
        "Import" -> PuzzleTypeClassification(
            context.getString(R.string.bg_import_album) + "+", entity.className, 0
        )

        "Color" -> PuzzleTypeClassification(
            context.getString(R.string.pure_color), entity.className, 1
        )

        else -> PuzzleTypeClassification(
            normalizeName(entity.names) ?: "", entity.className
        )
    }

    /**
     * The vip column is treated as a flag: only the value 1 counts as true.
     */
    private fun toTextureItem(entity: PuzzleTextureBean): PuzzleStateBase =
        ImageItem3(entity.id, entity.small, entity.big, entity.vip == 1)

    /**
     * Builds three drawable entries at indices 0 to 2, followed by one SolidColorFill per array
     * entry. For example, an array of 10 colors gives 13 items.
     */
    private fun createColorItems(): List<PuzzleStateBase> {
        val colorList = mutableListOf<PuzzleStateBase>()

        // 添加装饰性元素
        colorList.add(DrawableResItem(R.drawable.ic_puzzle_pick_color))
        colorList.add(DrawableResItem(R.drawable.ic_puzzle_select_color))
        // 添加颜色元素
        colorList.add(DrawableResItem(R.drawable.ic_puzzle_trant))

        // 添加预设的颜色值
        val colors = context.resources.obtainTypedArray(R.array.puzzle_color_array)
        // An entry that is not a color falls back to 0, which is transparent black.
        repeat(colors.length()) { index ->
            colorList.add(SolidColorFill(Color(colors.getColor(index, 0))))
        }
        // Releases the TypedArray once all colors have been read, as Android requires.
        colors.recycle()

        return colorList
    }

    private fun <T> T.toSharedFlow(): SharedFlow<T> {
        // Wraps the single value in a StateFlow, so every collector immediately receives that same
        // PagingData.
        return MutableStateFlow(this).asSharedFlow()
    }

    fun <T : Any> LazyPagingItems<T>.peekItem(index: Int): T? {
        return try {
            // An index at or beyond itemCount gives null. Any exception from indexing, such as a
            // negative index, also gives null.
            if (index < itemCount) this[index]
            else null
        } catch (e: Exception) {
            null
        }
    }
}
