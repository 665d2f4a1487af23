/*
 * Exposes the editor's getNewItemCenter as a function from an optional key to an Offset.
 */
package com.ralbenex.stickers

import androidx.compose.ui.geometry.Offset

class NewItemCenterRef(private val ref: StickerEditor) : (String?) -> Offset {
    override fun invoke(key: String?): Offset = ref.getNewItemCenter(key)
}
