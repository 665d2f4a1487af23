/*
 * Runs a deferred click on a badge item by choosing which index to hand to handleItemClick along
 * with the captured manager, row item, context, variant and onSelect. The item's own tagId is sent
 * unless the selected state is true and the tag equals targetTagId; only then is fallbackIndex
 * sent.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import android.content.Context
import androidx.compose.runtime.State
import unnamed.BadgeItem
import unnamed.EffectStateManager
import unnamed.isStateTrue

class DeferredEraseAction(
    private val item: BadgeItem,
    private val targetTagId: Int,
    private val fallbackIndex: Int,
    private val selectedState: State<Boolean>,
    private val manager: EffectStateManager,
    private val rowItem: BadgeItem,
    private val context: Context,
    private val variant: Int,
    private val onSelect: (Int, BadgeItem) -> Boolean
) : () -> Unit {
    override fun invoke() {
        updateSelection()
    }

    private fun updateSelection() {
        if (!isStateTrue(selectedState)) {
            handleItemClick(manager, rowItem, context, item.tagId, variant, onSelect)
            return
        }
        // Example: selected, tagId 3, targetTagId 3, fallbackIndex 0 gives index 0; tagId 5 gives
        // 5.
        if (item.tagId == targetTagId) {
            handleItemClick(manager, rowItem, context, fallbackIndex, variant, onSelect)
            return
        }
        handleItemClick(manager, rowItem, context, item.tagId, variant, onSelect)
    }
}
