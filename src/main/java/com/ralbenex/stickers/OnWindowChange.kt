/*
 * Adapts the editor's onChange into a two-argument listener, passing the old and new items through
 * unchanged.
 */
package com.ralbenex.stickers

import unnamed.ControlledDrawable

class OnWindowChange(private val ref: StickerEditor) :
    (ControlledDrawable?, ControlledDrawable?) -> Unit {
    override fun invoke(oldItem: ControlledDrawable?, newItem: ControlledDrawable?) {
        ref.onChange(oldItem, newItem)
    }
}
