/*
 * Reports an index through onChange. It passes newIndex only when the item is selected and its
 * tagId equals targetTagId; otherwise it passes the item's tagId.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import androidx.compose.runtime.State
import unnamed.BadgeItem

class IndexChangeAction(
    private val onChange: (Int) -> Unit,
    private val item: BadgeItem,
    private val targetTagId: Int,
    private val newIndex: Int,
    private val selectedState: State<Boolean>
) : () -> Unit {
    override fun invoke() {
        notifyIndexChange()
    }

    private fun notifyIndexChange() {
        if (!selectedState.value) {
            onChange(item.tagId)
            return
        }
        // Example: selected, tagId 2, targetTagId 2, newIndex 7 gives onChange(7); tagId 3 gives
        // onChange(3).
        if (item.tagId == targetTagId) {
            onChange(newIndex)
            return
        }
        onChange(item.tagId)
    }
}
