package unnamed

import androidx.compose.foundation.lazy.LazyListScope

/** A block of the settings list that adds its own rows to the lazy list. */
interface SettingGroupContent {
    val itemType: Int

    fun addItemsTo(scope: LazyListScope)
}
