/*
 * Bundles search results: function routes mapped to their routers and grouped for display, plus
 * material results whose paging flows are looked up by payload. FlowProvider calls not overridden
 * here go to the wrapped scope.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.paging.PagingData
import com.telsatec.search.R
import com.telsatec.search.function.FunctionRouteGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

data class SearchResultData(
    val scope: FlowProvider,
    val routeRepositoryMap: Map<FunctionRoute, BaseSearchRouter<*>>,
    val functionRouteGroup: FunctionRouteGroup,
    val materialRepositoryList: List<SearchMaterialResultItem<*>>
) : FlowProvider by scope {

    /**
     * Declared in the body, so it is left out of the data class's equals, hashCode and copy
     * parameters.
     */
    private val emptyPagingFlow = flowOf(PagingData.empty<Any>())


    /**
     * Builds the route group from the map's keys in iteration order, titled with the
     * search_function string.
     */
    constructor(
        scope: FlowProvider, routeRepositoryMap: Map<FunctionRoute, BaseSearchRouter<*>>,
        materialRepositoryList: List<SearchMaterialResultItem<*>>,
    ) : this(
        scope,
        routeRepositoryMap,
        FunctionRouteGroup(
            R.string.search_function,
            routeRepositoryMap.keys.toList()
        ),
        materialRepositoryList
    )

    @Stable
    override fun <T : Any> pagingFlow(payload: MaterialItem2<T>): Flow<PagingData<T>> {
        // The first item whose materialRepository equals the payload is used. When nothing
        // matches, the shared empty flow is returned.
        val material =
            materialRepositoryList.find { it.materialRepository == payload } ?: return emptyPagingFlow as Flow<PagingData<T>>
        val flow: Flow<PagingData<T>> = (material.dataFactory as TelsaTecPager<T>).pagingFlow(getContext(), region, getDatabase(), getApi())
        return flow
    }

    @Stable
    val isEmpty: Boolean
        get() = functionRouteGroup.routes.isEmpty() && materialRepositoryList.isEmpty()

    @Stable
    val hasNoRoutes: Boolean
        get() = functionRouteGroup.routes.isEmpty()

    companion object {
        // Goes through the secondary constructor, so the group has no routes and isEmpty is true.
        fun empty(
            scope: FlowProvider,
        ) = SearchResultData(
            scope,
            routeRepositoryMap = emptyMap(),
            materialRepositoryList = emptyList()
        )
    }
}
