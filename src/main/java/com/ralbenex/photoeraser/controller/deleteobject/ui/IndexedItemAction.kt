/*
 * Turns an index callback into a call to handleItemClick. The manager, item, context, variant and
 * onSelect are fixed when the action is built.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import android.content.Context
import unnamed.BadgeItem
import unnamed.EffectStateManager

class IndexedItemAction(
    private val manager: EffectStateManager,
    private val item: BadgeItem,
    private val context: Context,
    private val variant: Int,
    private val onSelect: (Int, BadgeItem) -> Boolean
) : ((Int) -> Unit) {
    /**
     * The index is forwarded unchanged and is not checked against any range here.
     */
    override fun invoke(index: Int) {
        handleItemClick(
            manager,
            item,
            context,
            index,
            variant,
            onSelect
        )
    }
}
