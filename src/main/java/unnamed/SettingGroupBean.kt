/*
 * Turns a titled group of setting children into lazy-list rows: addItemsTo appends one header row
 * for titleId, then one row per child, and each row's click reaches onItemClick with that child
 * through dispatchClick.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

class SettingGroupBean(
    @StringRes private val titleId: Int,
    val items: List<SettingChildBean>,
    private val onItemClick: (SettingChildBean) -> Unit,
) : SettingGroupContent {
    companion object {
        const val INITIAL_INDEX = 0
    }

    override var itemType = INITIAL_INDEX

    override fun addItemsTo(scope: LazyListScope) {
        scope.item { renderHeader(this, this@SettingGroupBean) }
        items.forEachIndexed { index, item ->
            scope.item(key = item.textRes, contentType = 0) {
                renderItem(item, index, this@SettingGroupBean, this)
            }
        }
    }

    @Composable
    private fun renderHeader(scope: LazyItemScope, itemsGroup: SettingGroupBean) {
        SettingGroupHeader(itemsGroup.titleId)
    }

    /**
     * With three items, index 0 gets isFirst and index 2 gets isLast, and a single item gets both.
     */
    @Composable
    private fun renderItem(
        item: SettingChildBean,
        index: Int,
        group: SettingGroupBean,
        scope: LazyItemScope,
    ) = SettingChildItem(
        bean = item,
        isFirst = index == INITIAL_INDEX,
        isLast = index == group.items.size - 1,
        onClick = { dispatchClick(group, item) },
    )

    private fun dispatchClick(group: SettingGroupBean, item: SettingChildBean) =
        group.onItemClick(item)
}
