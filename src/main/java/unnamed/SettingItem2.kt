/*
 * Base for a single lazy-list setting row: addItemsTo adds one item keyed by itemKey, tagged with
 * content type TYPE_ITEM, that renders the subclass's Content.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

abstract class SettingItem2 : SettingGroupContent {

    override val itemType: Int = TYPE_ITEM

    abstract fun itemKey(): Any

    @Composable
    abstract fun Content()

    override fun addItemsTo(scope: LazyListScope) {
        scope.item(key = itemKey(), contentType = itemType) {
            Content()
        }
    }

    companion object {
        const val TYPE_ITEM = 1
    }
}
