package com.ralbenex.photoeraser.controller.lineerase

import unnamed.BitmapCache
import unnamed.EraseView
import unnamed.LineEraseLayer2
import unnamed.LineEraseTool
import unnamed.ObservableMatrix

/**
 * What a line-erase undo step works on: the active tool with its stroke manager, the erase view
 * (brush size and busy state), the cache the steps keep their points and bitmaps in, and the
 * image-to-view transform. Each step ends by clearing the view's busy state and setting the tool
 * again.
 */
interface EraseEditor {
    val tool: LineEraseTool

    val eraseView: EraseView

    val bitmapCache: BitmapCache

    val transform: ObservableMatrix

    fun invalidate()

    fun setTool(tool: LineEraseTool)

    /** The layer holding the edited bitmap and its document id. */
    fun getViewState(): LineEraseLayer2

    /** What the editor asks of its tool: the brush width and erasing along the drawn strokes. */
    interface Callback {
        fun setStrokeWidth(strokeWidth: Float)

        suspend fun applyErase()
    }
}
