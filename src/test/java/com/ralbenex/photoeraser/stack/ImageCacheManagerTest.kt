/*
 * Exercises ImageCacheManager's undo and redo stack against a real view under Robolectric. An edit
 * made through loadAndSaveHdAsync is bound to the view and leaves one undo item. saveStack then
 * brings back the earlier bitmap and leaves one redo item, and rebuildPreview returns to the
 * edited one. Each step runs inside runOnMain, which pumps the main looper until the coroutine
 * finishes.
 */
package com.ralbenex.photoeraser.stack

import com.ralbenex.telsatec.AppTestRunner
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.BitmapLayer
import unnamed.OrgDrawProxyView

@RunWith(AppTestRunner::class)
class ImageCacheManagerTest {

    /**
     * ImageCacheManager is a shared singleton, so its cache is cleared after each test to keep
     * state from leaking into the next.
     */
    @After
    fun tearDown() = ImageCacheManager.clearCache(true)

    // The stack hops between the IO and main dispatchers: start on main and let the looper run until done.
    private fun runOnMain(block: suspend () -> Unit) {
        val job = CoroutineScope(Dispatchers.Main).launch { block() }
        val looper = shadowOf(Looper.getMainLooper())
        // The loop gives the block 10 seconds, idling the looper and sleeping briefly so
        // IO-dispatched work can post back.
        val deadline = System.currentTimeMillis() + 10_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            looper.idle()
            Thread.sleep(5)
        }
        // Fails the test if the block has not finished before the deadline.
        assertTrue(job.isCompleted)
    }

    /**
     * Assumes the view's drawable is a BitmapLayer; anything else throws a cast error.
     */
    private fun shown(view: OrgDrawProxyView): Bitmap = (view.getCurrentDrawable() as BitmapLayer).getBitmap()

    @Test
    fun savedStateUndoesToThePreviousBitmapAndRedoesBack() {
        val manager = ImageCacheManager.getInstance()
        val view = OrgDrawProxyView(RuntimeEnvironment.getApplication())
        // The two bitmaps differ in both size (4 vs 6) and colour, so width alone tells which one
        // is shown.
        val before = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val after = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        view.setDrawable(BitmapLayer(before))

        runOnMain {
            // An edit: the shown image is saved as the previous state, the result becomes the current bean.
            manager.loadAndSaveHdAsync(view) {
                // The key must not be null; a failed cache fails the test here.
                val key = manager.cacheBitmap(after)!!
                DrawRenderStack.CacheBean(key, key)
            }
            manager.getCurrentBean().bindDrawRender(view)
        }
        assertEquals(6, shown(view).width)
        assertEquals(1, manager.getStack().undoItems.size)

        // saveStack steps back: the 4×4 red bitmap returns and the edit moves to redo.
        runOnMain { manager.saveStack(view) }
        assertEquals(4, shown(view).width)
        assertEquals(Color.RED, shown(view).getPixel(1, 1))
        assertEquals(1, manager.getStack().redoItems.size)

        runOnMain { manager.rebuildPreview(view) }
        assertEquals(6, shown(view).width)
        assertEquals(Color.BLUE, shown(view).getPixel(1, 1))
        assertEquals(1, manager.getStack().undoItems.size)
    }
}
