/*
 * Undo step that restores a layer's edited bitmap from the bitmap cache. create records the tool
 * host's document id as the key. load later fetches the cached bitmap under that key, sets it on
 * the view state with that id, and then calls remove.
 */
package com.ralbenex.photoeraser.controller.lineerase.stack

import com.ralbenex.photoeraser.controller.lineerase.EraseEditor
import unnamed.LineEraseTool
import unnamed.LogUtils2

class ManualEraseCommand(key: String?) : LineEraseStackCollector(key) {
    override suspend fun load(eraseEditor: EraseEditor) {
        val viewState = eraseEditor.getViewState()
        val key = viewState.getOrCreateDocumentId()
        // If the stored key is null, both the bitmap and the id passed are null.
        viewState.setEditedBitmapWithId(this.key?.let { eraseEditor.bitmapCache.getBitmap(it) }, this.key)
        // remove gets the view state's id read before the bitmap was set, not this.key.
        remove(key)
    }

    companion object {
        fun create(tool: LineEraseTool): ManualEraseCommand {
            // The command keeps the layer's document id at creation time.
            val key = tool.host.getOrCreateDocumentId()
            LogUtils2.log(key)
            return ManualEraseCommand(key)
        }
    }
}
