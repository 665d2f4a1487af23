/*
 * Adds one MaterialLayout row to a lazy list for each entry of materialState.materialList. The
 * first row gets extra top padding, and each row gets remembered click handlers that forward to
 * the state through the optional activity.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.base.activity.BaseActivity
import com.telsatec.search.material.MaterialState

fun LazyListScope.materialLayout(
    materialState: MaterialState,
    activity: BaseActivity<*>? = null
) {
    val items = materialState.materialList

    // Lazy list keys must be unique, so item names must not repeat within materialList. Every row
    // shares the single MaterialLayoutTitle lambda as its content type.
    itemsIndexed(
        items = items,
        key = { index, item -> item.name },
        contentType = { index, item -> MaterialLayoutTitle },
    ) { index, item ->
        MaterialLayout(
            modifier = Modifier.padding(top = if (index == 0) 20.dp else 10.dp),
            state = materialState,
            item = item,
            onMoreClick = remember(activity, materialState, item) {
                // This is rebuilt only when the activity, the state or the item changes.
                ItemClickHandler(
                    activity = activity,
                    state = materialState,
                    item = item
                )
            },
            onItemClick = remember(activity, materialState) {
                // The handler does not depend on the item, so it is keyed only on the activity and
                // the state.
                ItemActionHandler(
                    activity = activity,
                    state = materialState
                )
            },
        )
    }
}
