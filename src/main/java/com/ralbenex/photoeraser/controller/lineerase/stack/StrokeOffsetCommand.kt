/*
 * A stack entry that removes one point at strokeIndex and inserts it again. load removes the point
 * and keeps its position in savedOffset. emit inserts savedOffset back at the same index, using
 * the editor transform. Both clear the busy flag and reset the tool in finally.
 */
package com.ralbenex.photoeraser.controller.lineerase.stack

import androidx.compose.ui.geometry.Offset
import com.ralbenex.photoeraser.controller.lineerase.EraseEditor

class StrokeOffsetCommand(
    val strokeIndex: Int,
    var savedOffset: Offset,
    key: String? = null,
) : LineEraseStackCollector(key) {

    override suspend fun emit(editor: EraseEditor) {
        try {
            // The offset is passed in its packed Long form, the same form that load turns back
            // into an Offset.
            editor.tool.strokeManager.insertPoint(strokeIndex, savedOffset.packedValue, editor.transform)
        } finally {
            editor.eraseView.setBusy(false)
            editor.setTool(editor.tool)
        }
    }

    override suspend fun load(editor: EraseEditor) {
        try {
            // The removed point's packed value is wrapped as an Offset so emit can put it back
            // exactly.
            savedOffset = Offset(editor.tool.strokeManager.removePoint(strokeIndex))
        } finally {
            editor.eraseView.setBusy(false)
            editor.setTool(editor.tool)
        }
    }

}
