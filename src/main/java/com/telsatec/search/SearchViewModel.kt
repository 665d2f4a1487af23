/*
 * Drives a two-tab search screen (functions and materials), keeping the query text and tab index
 * across process death through a saved-state provider. search() records history and drops focus,
 * then runs performSearch under a MutatorMutex. performSearch splits hits from AppSearchManager
 * into function and material documents and lets the Router-found providers claim the function
 * ones. The positions of those functions choose which material types get a recommendation, and the
 * combined SearchResultData is published in searchResult. Focus is tracked from interactionSource
 * and nested scrolling, and gaining focus hides the current result.
 */
package com.telsatec.search

import android.app.Application
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistry
import com.ralbenex.commont.base.activity.BaseActivity
import com.telsatec.search.document.SearchDocument
import com.telsatec.search.function.FunctionState
import com.telsatec.search.material.MaterialState
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import unnamed.AppFeatures
import unnamed.AppSearchManager
import unnamed.BaseSearchRouter
import unnamed.FunctionRoute
import unnamed.HistoricalItem
import unnamed.HistoricalRecord
import unnamed.HotHistoricalItem
import unnamed.LogUtils2
import unnamed.MaterialItem2
import unnamed.Navigator2
import unnamed.NullChecks
import unnamed.Router
import unnamed.SearchHistoryState2
import unnamed.SearchMaterialResultItem
import unnamed.SearchResultData
import unnamed.SearchTabItem
import unnamed.ToastUtils
import unnamed.removeRecordCommandStr

/**
 * 搜索相关的 [ViewModel]。
 *
 */
class SearchViewModel(
    app: Application, // ViewModel 注入的 Application
    private val savedStateHandle: SavedStateHandle, // 状态保存和恢复
) : AndroidViewModel(app), SavedStateRegistry.SavedStateProvider, NestedScrollConnection {
    /**
     * TAG is also the saved-state key: saveState writes under it, and the property initializers
     * below read the same Bundle back.
     */
    companion object {
        /** [TAG] */
        const val TAG = "SearchViewModel"
    }

    /** 保存搜索关键词的 key */
    private val keyKeywords = "searchKeywords"

    /** 保存当前页的 key */
    private val keyTab = "page"

    /** 功能相关状态 */
    val functionState = FunctionState(this)

    /** 素材相关状态 */
    val materialState = MaterialState(this)

    /** 用于查找搜索 Provider 的路由名称 */
    private val filterKeywordList = listOf("Eraser", "Body", "Fix", "Main")


    /** 搜索 Provider 列表 */
    val mProviders: List<BaseSearchRouter<*>> by lazy {
        // Route names with no provider are dropped, so the list can hold fewer than four entries.
        // Its order decides which provider gets first claim on function documents in
        // groupByProvider and first chance in handleActivityRoute. Being lazy, the Router lookups
        // run on first access.
        filterKeywordList.mapNotNull { key ->
            findProvider(key)
        }
    }


    /** [TabRow] 显示的 [SearchTabItem] 列表，分别为 功能 和 素材 */
    val tabRowItems = listOf(
        SearchTabItem(
            0,
            R.string.search_function,
        ),
        SearchTabItem(
            1,
            R.string.search_material
        ),
    )

    /** 当前处于哪个 [TabRow]，0 为功能，1 为素材 */
    var currentPageIndex by mutableIntStateOf(savedStateHandle.get<Bundle>(TAG)?.getInt(keyTab, 0) ?: 0)

    /** 搜索历史状态 */
    val searchHistoryState = SearchHistoryState2()
    val focusRequester = FocusRequester() // 主动申明焦点 Request 对象

    /** 处理 [TextField] 中的内容。 */
    val textFiledState = TextFieldState(savedStateHandle.get<Bundle>(TAG)?.getString(keyKeywords) ?: "")

    /** 输入框是否获得焦点 */
    val focused = mutableStateOf(false)

    /** [FocusManager] */
    var focusManager: FocusManager? = null

    // 搜索互斥锁，新的搜索会取消正在进行的搜索
    private val searchStatus = MutatorMutex()

    /** 搜索结果 */
    val searchResult = mutableStateOf<SearchResultData?>(null)

    /** 是否获得焦点 */
    private var hasFocused: Boolean = false

    /** [MutableInteractionSource] */
    val interactionSource by lazy {
        MutableInteractionSource()
    }

    /**
     * Three providers are registered, one under TAG and one under each state's title, so each
     * state saves its own Bundle independently of this one.
     */
    init {
        savedStateHandle.setSavedStateProvider(TAG, this)
        savedStateHandle.setSavedStateProvider(functionState.title, functionState)
        savedStateHandle.setSavedStateProvider(materialState.title, materialState)

        // The manager is closed together with this view model when it is cleared.
        addCloseable(AppSearchManager)

        // The index for the material region is updated in viewModelScope, so the update is
        // cancelled if the view model is cleared first.
        viewModelScope.launch {
            AppSearchManager.obtain()
                .updateIndex(materialState.region)
        }
    }

    /** 开始搜索 */
    fun search(key: String) {
        // A blank key (empty or whitespace only) clears both result and text and adds no history
        // record.
        if (key.isBlank()) {
            searchResult.value = null
            textFiledState.clearText()
            return
        }
        // push 历史记录
        searchHistoryState.addRecord(key)
        // 输入框失去焦点
        clearFocus()
        viewModelScope.launch {
            // 使用 MutatorMutex 保证同一时间只有一个搜索在执行
            searchResult.value = searchStatus.mutate {
                performSearch(key).getOrElse { throwable ->
                    LogUtils2.log("search error", throwable)
                    // Cancellation is rethrown so that mutate fails and the assignment to
                    // searchResult is skipped; a search cancelled by a newer one then never
                    // overwrites the result with an empty one.
                    if (throwable is CancellationException) {
                        throw throwable
                    }
                    // Any other failure shows an empty result rather than leaving the previous one
                    // in place.
                    SearchResultData.empty(materialState)
                }
            }
        }
    }

    /** 以输入框中的文本开始搜索 */
    fun searchCurrentText() {
        search(textFiledState.text.toString()) // 立即开始搜索
    }

    /** 主动获得输入框焦点 */
    fun focusSearch() = runCatching {
        textFiledState.clearText()
        focused.value = true
        focusRequester.requestFocus()
    }

    /** 显示无网络提示 */
    fun showNoNetworkToast() {
        ToastUtils.show(getApplication<Application>(), com.ralbenex.commont.R.string.not_network, Toast.LENGTH_SHORT)
    }

    /**
     * Mutates documents: each provider, in mProviders order, sees only what earlier providers
     * left. buildItems puts the documents it used into filtered, and those are then removed.
     * Example: with documents A, B, C, if the first provider uses A, the second sees only B and C.
     * If two providers return the same FunctionRoute, the later one wins the map entry.
     */
    fun groupByProvider(documents: MutableList<SearchDocument>): Map<FunctionRoute, BaseSearchRouter<*>> {
        val filtered = LinkedList<SearchDocument>()
        val routeToItemMap = mutableMapOf<FunctionRoute, BaseSearchRouter<*>>()
        for (searchRouter in mProviders) {
            // 先将有效的功能选出来
            val items = searchRouter.buildItems(documents, filtered)
            // 再移除已被处理的文档
            documents.removeAll(filtered.toSet())
            // Reset so the next provider starts from an empty used-list.
            filtered.clear()

            for (functionItem in items) {
                routeToItemMap[functionItem] = searchRouter
            }
        }
        return routeToItemMap
    }

    /** 获取搜索结果 */
    private suspend fun performSearch(keywords: String): Result<SearchResultData> {
        return try {
            val documents = AppSearchManager.obtain().search(keywords).getOrThrow()

            val materialDocuments = LinkedList<SearchDocument>()
            val functionDocuments = LinkedList<SearchDocument>()
            for (resultDocument in documents) {
                when {
                    resultDocument.isFunction -> functionDocuments.add(resultDocument)
                    else -> materialDocuments.add(resultDocument)
                }
            }

            // 搜索到 Function 项
            val searchFunctionProviders = groupByProvider(functionDocuments)

            // 过滤 Function 能找到结果的 Provider 对应的 Materials
            val filterMaterialCodeList = ArrayList<Int>()

            // 获取有效功能名称，以便后续查询素材时进行过滤
            searchFunctionProviders.forEach { (functionRoute, searchRouter) ->
                val position = searchRouter.getItemPosition(functionRoute)
                // A position of -1 means the router does not know that route. Other positions are
                // matched against material types. For example, a matched function at position 3
                // makes material type 3 a recommended item.
                if (position != -1) {
                    // 素材页的有效推荐许推荐对应的功能项
                    filterMaterialCodeList.add(position)
                }
            }
            // 搜索到 Material 项
            val recommendMaterialList = fetchSearchMaterialResults(materialDocuments, filterMaterialCodeList)

            Result.success(
                value = SearchResultData(
                    materialState,
                    searchFunctionProviders,
                    recommendMaterialList,
                ),
            )
        } catch (throwable: Throwable) {
            // This also catches CancellationException, which search() rethrows.
            Result.failure(throwable)
        }
    }

    /**
     * Walks materialState.materialList in order. A recommended type gets one placeholder document
     * carrying only its materialType, and any real hits of that type are not passed for that item.
     * Any other type gets the real hits still left for it and consumes them. Items whose provider
     * yields nothing are left out.
     */
    private suspend fun fetchSearchMaterialResults(
        materialDocuments: MutableList<SearchDocument>,
        recommendCodeList: List<Int>,
    ): List<SearchMaterialResultItem<*>> {
        return buildList {

            for (materialItem in materialState.materialList) {
                val materialType = materialItem.type
                // 素材项中可以推荐的项
                val material = if (recommendCodeList.contains(materialType)) {
                    listOf(
                        SearchDocument(
                            id = "",
                            keyword = "",
                            isFunction = false,
                            materialType = materialType,
                        ),
                    )
                } else {
                    // Once every material document is consumed, the remaining non-recommended
                    // types are skipped without filtering.
                    if (materialDocuments.isEmpty()) {
                        continue
                    }

                    val filteredList = materialDocuments.filter { document -> document.materialType == materialType }

                    if (filteredList.isEmpty()) {
                        // 没有属于该素材类型的搜索结果
                        continue
                    }

                    // 从全部未处理数据中删除这部分的，这样不会与其他 Material Item 重复
                    materialDocuments.removeAll(filteredList)

                    // Because these were removed above, a later item with the same type finds none
                    // of them.
                    filteredList
                }

                // A null from fetchResults means the provider had nothing to show for this item.
                val dataFlow = fetchResults(materialItem, material)

                if (dataFlow != null) {
                    add(dataFlow)
                }
            }
        }
    }

    /**
     * Pairs the provider with whatever it loads for the given documents, or returns null when it
     * loads nothing.
     */
    private suspend fun <T : Any> fetchResults(
        provider: MaterialItem2<T>,
        results: List<SearchDocument>,
    ): SearchMaterialResultItem<T>? {
        val materialNameData = provider.loadSearchResult(
            materialState,
            results, // 搜索到的文件结果
        )
        return materialNameData?.let {
            SearchMaterialResultItem(
                provider,
                it,
            )
        }
    }

    /** 处理 Router 数据 */
    fun handleActivityRoute(activity: BaseActivity<*>, route: String): Boolean {
        // The first provider that handles the route stops the loop. false means no provider
        // handled it.
        for (provider in mProviders) {
            if (provider.handleCustom(activity, route)) {
                return true
            }
        }
        return false
    }

    /** 处理页面返回的回调 */
    fun onActivityResult(result: ActivityResult) {
        // Both states receive every result and decide for themselves whether it concerns them.
        functionState.onActivityResult(result)
        materialState.onActivityResult(result)
    }

    /**
     * Only a vertical drag from user input drops focus while editing; flings and programmatic
     * scrolls have other sources. The default onPreScroll consumes nothing.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        if (available.y != 0f) {
            // 监听手指滑动时，如果时正在编辑状态的话就退出编辑状态
            if (source == NestedScrollSource.UserInput && hasFocused) {
                clearFocus()
            }
        }
        return super.onPreScroll(available, source)
    }

    /** 处理点击或历史记录事件 */
    fun handleSuggestion(activity: BaseActivity<*>?, item: HistoricalItem) {
        // Hot items go straight to their route without searching. A missing activity throws only
        // in debug builds and is otherwise ignored.
        if (item is HotHistoricalItem) {
            if (activity != null) {
                handleActivityRoute(activity, item.hotFuncType)
            } else if (AppFeatures.isDebugBuildCached()) {
                NullChecks.throwNullException("activity is null")
            }
            return
        }
        // Any item that is not hot must be a HistoricalRecord, or the cast throws.
        val record = (item as HistoricalRecord).record
        val formatRecord = removeRecordCommandStr(record, getApplication())
        search(formatRecord)
        // The text is set after search() has already cleared focus, so the cursor lands at the end
        // without reopening editing.
        textFiledState.setTextAndPlaceCursorAtEnd(formatRecord) // 将文字放到输入框中
    }

    /** 监听 [interactionSource] 的焦点变化，获得焦点时清空搜索结果。 */
    suspend fun observeInteractions() {
        // The interaction flow never completes, so this suspends until the calling coroutine is
        // cancelled.
        interactionSource.interactions.collect(object : FlowCollector<Interaction> {
            // Open Focus interactions are kept so that repeated focus events are counted; each
            // Unfocus removes the Focus it ends.
            private val focus = mutableListOf<FocusInteraction.Focus>()
            override suspend fun emit(value: Interaction) {
                when (value) {
                    is FocusInteraction.Focus -> focus.add(value)
                    is FocusInteraction.Unfocus -> focus.remove(value.focus)
                }
                // Focus counts as held while any Focus interaction is unmatched.
                hasFocused = focus.isNotEmpty()
                if (hasFocused) {
                    // 输入框获得焦点后把原来的搜索结果隐藏
                    searchResult.value = null
                }
            }
        })
    }

    /** 清除焦点 */
    fun clearFocus() {
        LogUtils2.log("clearFocused")
        // hasFocused is reset here at once; the observer sets it again from the Unfocus that
        // follows.
        runCatching {
            focused.value = false
            focusManager?.clearFocus()
            hasFocused = false
        }.onFailure { throwable ->
            LogUtils2.log("clearFocused error", throwable)
        }
    }

    /** 重置搜索状态 */
    fun reset() {
        // Unlike clearFocus, hasFocused is left for the interaction observer to update.
        textFiledState.clearText()
        focused.value = false
        focusManager?.clearFocus()
        searchResult.value = null
    }


    /**
     * The states are closed after the base cleanup.
     */
    override fun onCleared() {
        super.onCleared()
        functionState.close()
        materialState.close()
    }

    /**
     * Called when the registry saves state. The keys must match those read in the initializers of
     * currentPageIndex and textFiledState.
     */
    override fun saveState(): Bundle = Bundle()
        .apply {
            putString(keyKeywords, textFiledState.text.toString())
            putInt(keyTab, currentPageIndex)
        }



    /**
     * Asks the named Router module for its route repository. Only the map lookup and cast sit
     * inside the try. as? yields null when the entry is not a BaseSearchRouter.
     */
    private fun findProvider(name: String): BaseSearchRouter<*>? {
        val map = Router.builder()
            .module(name)
            .action("GetRouteRepository")
            .build()
            .call()
            .map
        return try {
            map?.get("ROUTING_NULL_KEY") as? BaseSearchRouter<*>
        } catch (e: Exception) {
            Navigator2.logger.logError(e)
            null
        }
    }
}
