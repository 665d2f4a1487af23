/*
 * A stack entry that snapshots the whole stroke list together with a bitmap id. create makes sure
 * the current stroke's points are cached, then builds one ManualEraseLineData (key, brush size)
 * per stroke. It stores the list as ManualEraseData under a UUID and pairs that key with the
 * host's document id. emit shows the bitmap cached under bitmapKey and rebuilds the strokes from
 * the saved list. load shows that bitmap and clears the strokes. Both then replace bitmapKey with
 * the document id that was current before the switch, so the next call switches back.
 */
package com.ralbenex.photoeraser.controller.lineerase.stack

import com.ralbenex.photoeraser.controller.lineerase.EraseEditor
import unnamed.BitmapCache
import unnamed.LineEraseTool
import java.util.UUID

class ManualEraseCommand2(var bitmapKey: String?, key: String?,) : LineEraseStackCollector(key) {

    companion object ManualEraseFactory {
        fun create(tool: LineEraseTool): ManualEraseCommand2 {
            val host1 = tool.host
            val store1 = host1.imageStore
            val newKey = host1.getOrCreateDocumentId()
            // Without this step the current stroke's key in the snapshot would be null and its
            // points could not be recovered.
            tool.strokeManager.currentItem?.also { item ->
                // 当前笔画的点数据尚未保存时，先保存
                if (item.key == null) {
                    item.key = BrushSizeCommand.saveData(store1, tool.strokeManager.points)
                }
            }
            val strokeItems = tool.strokeManager.items
            // The initial capacity of 10 is only a starting size; the list grows to hold every
            // stroke.
            val lineDataList = ArrayList<ManualEraseLineData>(10)
            // Keeps stroke order; a stroke with empty points still gets an entry, with a null key.
            strokeItems.forEach { v ->
                val data = ManualEraseLineData(v.key, v.brushSize)
                lineDataList += data
            }
            val mData = ManualEraseData(lineDataList)
            // Null when there are no strokes, and emit then skips stroke recovery because key is
            // null.
            val mKey = saveData(store1, mData)
            val collector = ManualEraseCommand2(newKey, mKey)
            return collector
        }

        internal fun saveData(cache: BitmapCache, data: ManualEraseData): String? {
            // A null or empty line list is not stored, so no cache entry is created.
            data.linesData?.takeUnless { it.isEmpty() }?.also {
                val key = UUID.randomUUID().toString()
                cache.putParcelable(key, data)
                return key
            }
            return null
        }
    }

    override suspend fun emit(editor: EraseEditor) {
        try {
            val store = editor.bitmapCache
            val tool = editor.tool
            val strokeManager = tool.strokeManager
            val host = tool.host

            tool.strokeManager.currentItem?.also { item ->
                // 当前笔画的点数据尚未保存时，先保存
                if (item.key == null) {
                    item.key = BrushSizeCommand.saveData(store, tool.strokeManager.points)
                }
            }

            // 当前文档所处的 id
            val currentDocumentId = tool.host.getOrCreateDocumentId()
            // Null when bitmapKey is null or the cache holds no bitmap under it.
            val enBitmap = bitmapKey?.let { store.getBitmap(it) }
            val data = key?.let { k -> store.getParcelable(k, ManualEraseData.CREATOR) }
            // Rebuilds the stroke paths in the stroke manager from each saved key and brush size,
            // using the editor transform.
            data?.recoveryStrokePathList(store, strokeManager, editor.transform)

            tool.strokeManager.currentItem?.also {
                editor.eraseView.brushSizer.setValueProgrammatically(it.brushSize)
            }

            // The document id was read before the host switched bitmaps, so storing it next lets
            // the following load or emit restore the bitmap that is being replaced.
            host.setEditedBitmapWithId(enBitmap, bitmapKey)
            bitmapKey = currentDocumentId

            tool.refreshEraseEnabled()
            editor.invalidate()


        } finally {
            editor.eraseView.setBusy(false)
            editor.setTool(editor.tool)
        }
    }

    override suspend fun load(editor: EraseEditor) {
        try {
            val store = editor.bitmapCache
            val tool = editor.tool
            val strokeManager = tool.strokeManager
            val host = tool.host
            tool.strokeManager.currentItem?.also { item ->
                // 当前笔画的点数据尚未保存时，先保存
                if (item.key == null) {
                    item.key = BrushSizeCommand.saveData(store, tool.strokeManager.points)
                }
            }
            // 当前文档所处的 id
            val currentDocumentId = tool.host.getOrCreateDocumentId()
            val enBitmap = bitmapKey?.let { store.getBitmap(it) }
            // Unlike emit, no stroke list is restored here; the strokes are simply removed before
            // the bitmap switch.
            strokeManager.clear()
            host.setEditedBitmapWithId(enBitmap, bitmapKey)

            bitmapKey = currentDocumentId

            tool.refreshEraseEnabled()
            editor.invalidate()


        } finally {
            editor.eraseView.setBusy(false)
            editor.setTool(editor.tool)
        }
    }
}
