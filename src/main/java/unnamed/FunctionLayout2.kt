/*
 * Emits one lazy-list row per router in the function state, each drawn by FunctionLayout, and
 * opens the router's function through FunctionLauncher when a group is clicked.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.base.activity.BaseActivity
import com.telsatec.search.function.FunctionState

internal inline fun LazyListScope.functionItems2(
    functionState: FunctionState,
    activity: BaseActivity<*>? = null,
    navHeight: Float,
) {
    val items: List<BaseSearchRouter<*>> = functionState.items
    // Rows are keyed by title resource id, so each router in the list needs a distinct one; the
    // first row gets 20dp top padding and later rows 10dp.
    itemsIndexed(
        items,
        key = { _, router -> router.getTitleResId() },
        contentType = { _, _ -> "FuncLayout" },
        itemContent = { idx, router ->
            val item = router.getRouteGroup()
            val itemModifier = Modifier.padding(top = if (idx == 0) 20.dp else 10.dp)
            FunctionLayout(itemModifier, item, navHeight.dp, onItemClick = { group ->
                if (functionState.isBusy) {
                    // Without an activity, a click does nothing.
                    if (activity != null) {
                        FunctionLauncher.openFunction(activity, router, group)
                    }
                }
            })
        }
    )
}
