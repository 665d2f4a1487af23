/*
 * Renders search results in Compose. SearchResultLayout resets the view model on back, then shows
 * either an empty view or a lazy list. The list holds an optional route group item followed by one
 * item per material repository. Route clicks and material item clicks share one CooldownGate, and
 * a click is dropped when tryAcquire returns false.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.base.activity.BaseActivity
import com.telsatec.search.SearchViewModel

@Composable
fun SearchResultLayout(
    modifier: Modifier = Modifier,
    activity: BaseActivity<*>?,
    model: SearchViewModel,
    width: Float,
    data: SearchResultData,
) {
    // 系统返回 → 重置
    BackHandler { model.reset() }

    // Empty data shows only SearchResultEmpty; the back handler above stays registered in both
    // cases.
    if (data.isEmpty) {
        SearchResultEmpty(modifier)
    } else {
        SearchResultContent(
            modifier = modifier,
            activity = activity,
            model = model,
            width = width,
            data = data
        )
    }
}

@Composable
private fun SearchResultContent(
    modifier: Modifier,
    activity: BaseActivity<*>?,
    model: SearchViewModel,
    width: Float,
    data: SearchResultData,
) {
    // remember keeps the same gate across recompositions, so its state survives when the results
    // redraw.
    val detailGate = remember { CooldownGate() }

    LazyColumn(
        modifier = modifier.fillMaxSize()
    ) {
        buildResultItems(
            data = data,
            width = width,
            gate = detailGate,
            activity = activity,
            model = model,
            scope = this
        )
    }
}

private fun buildResultItems(
    data: SearchResultData, width: Float,
    gate: CooldownGate,
    activity: BaseActivity<*>?,
    model: SearchViewModel,
    scope: LazyListScope
) {
    // 路线整组
    if (!data.hasNoRoutes) {
        scope.item {
            FunctionLayout(
                modifier = Modifier,
                group = data.functionRouteGroup,
                width = width.dp,
                onItemClick = { route ->
                    if (gate.tryAcquire()) {
                        // A route with no repository entry, or a null activity, does nothing, even
                        // though the gate was already taken.
                        val repo = data.routeRepositoryMap[route]
                        if (repo != null && activity != null) FunctionLauncher.openFunction(activity, repo, route)
                    }
                })
        }
    }

    // 素材项
    val materials = data.materialRepositoryList
    // Repository names serve as item keys, so they must be unique within the list.
    scope.items(
        count = materials.size,
        key = { idx -> materials[idx].materialRepository.name },
        contentType = { _ -> MaterialLayoutNameProvider }
    ) { idx ->
        val item = materials[idx]
        // The first material gets 20dp top padding and each later one gets 10dp.
        MaterialLayout(
            modifier = Modifier.padding(top = if (idx == 0) 20.dp else 10.dp),
            state = model.materialState,
            flowProvider = data,
            item = item.materialRepository,
            onMoreClick = {
                activity?.let {
                    // More clicks bypass the gate and only need a non-null activity.
                    model.materialState.openMaterial(it, item.materialRepository as MaterialItem2<Any>)
                }
            },
            onItemClick = { holder ->
            if (activity != null && gate.tryAcquire()) {
                // The activity is checked first, so a null activity never takes the gate, unlike
                // with route clicks.
                model.materialState.onMaterialClick(activity, holder)
            }
        })
    }
}
