/*
 * Swaps the renderer's current bitmap and outline state with a stored pair held by the task.
 * create captures the image layer's id and the outline state. Each load then installs the stored
 * pair and keeps the pre-load state, so repeated calls alternate between the two.
 */
package unnamed

import android.graphics.Bitmap

class BitmapLoadTask(key: String?, var cacheEntry: OutlineRecord.State) : CutoutResult(key) {
    override suspend fun load(renderer: CutoutRenderer) {
        val layer = renderer.getImageLayer()
        val snapshot: String? = CutoutResult.getOrCreateId(renderer, layer)
        val saveState: OutlineRecord.State = renderer.outlineRecord.saveState(renderer.logger)
        val bitmapLayer = renderer.getImageLayer()
        val bitmap: Bitmap? = CutoutResult.resolveBitmap(renderer, bitmapLayer, key)
        // Restore the stored outline state; the current one is kept for the next swap
        val outlineRecord: OutlineRecord = renderer.outlineRecord.copy()
        // The restore runs on a copy, and copyFrom installs it only after setBitmapAndName has
        // replaced the bitmap.
        outlineRecord.restoreState(renderer.logger, cacheEntry)
        renderer.setBitmapAndName(key, bitmap)
        renderer.outlineRecord.copyFrom(outlineRecord)
        renderer.outlineRecord.applyClip(renderer)
        renderer.notifyImageChanged()
        remove(snapshot)
        // Keeping the state saved before this load makes the next load call restore it.
        cacheEntry = saveState
        renderer.invalidate()
    }

    companion object {
        /**
         * Takes a snapshot id and outline state from the renderer as it is now; a later load
         * brings back this pair.
         */
        suspend fun create(renderer: CutoutRenderer): BitmapLoadTask {
            val layer = renderer.getImageLayer()
            val snapshot: String? = CutoutResult.getOrCreateId(renderer, layer)
            val state: OutlineRecord.State = renderer.outlineRecord.saveState(renderer.logger)
            return BitmapLoadTask(snapshot, state)
        }
    }
}
