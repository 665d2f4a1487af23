/*
 * An undo/redo stack entry that pairs a brush size with stroke points stored in a BitmapCache
 * under a random UUID key. The companion object writes a FloatArray to the cache as a
 * FloatArrayParcelable and reads it back by key. emit records the stroke manager's current size
 * and calls removeLastAndReload with a loader that resolves keys through the cache. load adds the
 * saved points back as a new item and applies the stored size. Both steps clear the busy flag and
 * reset the editor's tool in finally, even when they throw.
 */
package com.ralbenex.photoeraser.controller.lineerase.stack

import com.ralbenex.photoeraser.controller.lineerase.EraseEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.BitmapCache
import java.util.UUID

class BrushSizeCommand(
    var brushSize: Float,
    key: String?,
) : LineEraseStackCollector(key) {

    companion object BrushSizeKeyStore {
        /**
         * Saves the points first: an empty array yields a null key, so the command's load later
         * finds no points.
         */
        fun create(cache: BitmapCache, fs: FloatArray, brushSize: Float): BrushSizeCommand {
            val key = this.saveData(cache, fs)
            return BrushSizeCommand(brushSize, key)
        }

        fun loadData(cache: BitmapCache, key: String?): FloatArray? {
            // Null or blank keys return null without querying the cache.
            if (key.isNullOrBlank()) {
                return null
            }

            // Gives null when the cache has no parcelable under this key.
            return cache.getParcelable(key, FloatArrayParcelable.CREATOR)?.data
        }

        fun saveData(cache: BitmapCache, fs: FloatArray?): String? {
            // Null or empty arrays are not stored and get no key, so callers must handle a null
            // key.
            if (fs == null || fs.isEmpty()) {
                return null
            }

            // Each call makes a new UUID, so saving the same array twice creates two separate
            // entries.
            val key = UUID.randomUUID().toString()
            cache.putParcelable(key, FloatArrayParcelable(fs))
            return key
        }
    }

    override suspend fun emit(editor: EraseEditor) {

        try {
            val tool = editor.tool

            // 当前保存的值
            brushSize = tool.strokeManager.brushSize

            // 在主线程重新加载笔画点
            withContext(Dispatchers.Main) {
                // The loader lambda lets the stroke manager turn each item's key back into points
                // while it reloads on the main thread.
                tool.strokeManager.removeLastAndReload(editor.transform) { k -> BrushSizeKeyStore.loadData(editor.bitmapCache, k) }
            }

            // 更新当前笔画的大小
            tool.strokeManager.currentItem?.also { item ->
                editor.eraseView.brushSizer.setValueProgrammatically(item.brushSize)
            }

            // Recomputed after the stroke list changes, because removing an item can change
            // whether erasing is possible.
            tool.refreshEraseEnabled()
            editor.invalidate()

        } finally {
            // Runs after success or failure, so the view never stays marked busy.
            editor.eraseView.setBusy(false)
            editor.setTool(editor.tool)
        }

    }

    override suspend fun load(editor: EraseEditor) {
        try {
            val cache = editor.bitmapCache
            val tool = editor.tool

            val fs = BrushSizeKeyStore.loadData(cache, key)
            if (fs == null) {
                // Missing points throw only in debug builds; otherwise the branch is skipped and
                // only the brush size is reapplied.
                if (AppFeatures.debuggable) {
                    throw IllegalStateException("array is null , key = $key")
                }
            } else {
                // If the current item's points were never saved, they get a key first so they can
                // still be reloaded after the new item is added.
                tool.strokeManager.currentItem?.also { item ->
                    if (item.key == null) {
                        item.key = BrushSizeKeyStore.saveData(cache, tool.strokeManager.points)
                    }
                }
                withContext(Dispatchers.Main) {
                    // The new item reuses this command's key, which ties it to the cached points.
                    tool.strokeManager.addItem(fs, editor.transform, key)
                }
            }

            // 更新当前笔画的大小
            editor.eraseView.brushSizer.setValueProgrammatically(brushSize)

            tool.refreshEraseEnabled()
            editor.invalidate()
        } finally {
            editor.eraseView.setBusy(false)
            editor.setTool(editor.tool)
        }
    }
}
