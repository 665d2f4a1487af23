/*
 * Holds the UI state of a tutorial screen and builds the paged tutorial list shown on it. The list
 * comes from a Pager backed by the local database, with a remote mediator that fetches from a
 * network API. Its flow is wrapped in FilteredFlow, which receives this object so it can set
 * selectedTutorial. Every new paging source reads searchQuery and isSearchActive at creation time,
 * so search changes only take effect once a new source is created. PrepareTutorialFlow stores the
 * collected items so that getLazyPagingItems can reuse them.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.database.paging.TutorialRemoteMediator
import kotlinx.coroutines.flow.Flow

class TutorialState(val context: Context) {

    /**
     * Only PrepareTutorialFlow assigns this field, and reading it before that throws, so
     * getLazyPagingItems checks isInitialized first.
     */
    lateinit var tutorialLazyPagingItems: LazyPagingItems<TutorialAllBean>

    /*当前选中的教程*/
    var selectedTutorial = mutableStateOf<TutorialAllBean?>(null)

    var showLoading: MutableState<Boolean> = mutableStateOf(false)

    /**
     * 提示框
     */
    var showDialog: MutableState<Boolean> = ObservedState(false)

    /**
     * 是否处于搜索状态
     */
    var isSearchActive = mutableStateOf(false)

    var searchHistory = mutableStateOf<List<String>>(emptyList())

    var searchQuery = mutableStateOf("")

    var filterEnabled: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The flow is built on first access and then reused, so every caller collects the same
     * Pager-backed flow.
     */
    val tutorialFlow: Flow<PagingData<TutorialAllBean>> by lazy { createTutorialFlow() }

    @Composable
    fun PrepareTutorialFlow() {
        tutorialLazyPagingItems = tutorialFlow.collectAsLazyPagingItems()
    }

    @Composable
    fun getLazyPagingItems(): LazyPagingItems<TutorialAllBean> {
        return if (::tutorialLazyPagingItems.isInitialized) {
            tutorialLazyPagingItems
        } else {
            // This fallback collects without storing the result, so it does not initialize the
            // field, and a later call can collect again.
            tutorialFlow.collectAsLazyPagingItems()
        }
    }

    private fun createTutorialFlow(): Flow<PagingData<TutorialAllBean>> {
        // The mediator gets "domestic" or "foreign" from AppFeatures.isDomestic, and the paging
        // source reads the same flag, so remote and local data stay scoped to one region.
        return Pager(
            config = PagingConfig(pageSize = 20),
            remoteMediator = TutorialRemoteMediator(
                TelsaTecDatabase.getDatabase(context),
                RetrofitFactory.instance.getRetrofit("https://privacy.photo-app.example/")
                    .create(MaterialApi::class.java),
                if (AppFeatures.isDomestic()) "domestic" else "foreign",
                LanguageBean.language
            ),
            pagingSourceFactory = { createPagingSource() }
        ).flow.let { FilteredFlow(it, this) }
    }

    private fun createPagingSource(): PagingSource<Int, TutorialAllBean> {
        // The unsearched query is used only when the query is empty and search is inactive; if
        // search is active, even an empty searchQuery goes to the query overload.
        return if (TextUtils.isEmpty(searchQuery.value) && !isSearchActive.value) {
            TelsaTecDatabase.getDatabase(context).getTutorialDao()
                .getPagingSource(AppFeatures.isDomestic())
        } else {
            TelsaTecDatabase.getDatabase(context).getTutorialDao()
                .getPagingSource(AppFeatures.isDomestic(), searchQuery.value)
        }
    }

    /**
     * Forwards reads and writes to an ordinary mutableStateOf so that Compose still observes
     * changes, and routes every write through the logging setter.
     */
    class ObservedState<T>(value: T) : MutableState<T> {
        // 内部使用标准的 mutableStateOf 保存状态
        private val delegate = mutableStateOf(value)

        // 重写 value 属性的 getter 和 setter
        override var value: T
            get() = delegate.value
            set(newValue) {
                // 在这里可以添加自定义逻辑，例如在状态变更时进行额外处理
                Logger3.state.mark(10)
                // The new value is logged between two mark calls, before the delegate changes.
                Logger3.log(newValue)
                Logger3.state.mark(1)
                // Because the delegate is written last, readers see the new value only after
                // logging has finished.
                delegate.value = newValue
            }
        override fun component1() = delegate.component1()

        /**
         * The setter returned here belongs to the delegate, so writes made through a destructured
         * setter skip the Logger3 calls in the value setter.
         */
        override fun component2() = delegate.component2()

    }
}
