package unnamed

import com.ralbenex.telsatec.AppTestRunner
import android.graphics.Bitmap
import android.graphics.Color
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryCursorTest {

    /** One edit step: the layer's pixels kept in a BitmapCache under the step's key. */
    private class Step(private val cache: BitmapCache, private val stepKey: String) : KeyedStore<BitmapLayer> {
        override fun getKey(): String = stepKey
        override suspend fun put(t: BitmapLayer) = cache.put(stepKey, t.bitmap)
        override suspend fun load(t: BitmapLayer) = t.setBitmap(cache.getBitmap(stepKey, mutable = true)!!)
        override fun remove(str: String?) = cache.remove(str ?: stepKey)
    }

    private fun filled(color: Int) = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun undoAndRedoRestoreTheLayerThroughTheBitmapCache() = runBlocking {
        val cache = BitmapCache.create("history-test")
        val layer = BitmapLayer(filled(Color.RED))
        val history = HistoryCursor<Step>()

        val red = Step(cache, "red").also { it.put(layer); history.recordAction(it) }
        layer.setBitmap(filled(Color.BLUE))
        val blue = Step(cache, "blue").also { it.put(layer); history.recordAction(it) }
        assertEquals(2, history.indicator.undoCount)
        assertFalse(history.indicator.canRedo())

        // Undo moves the blue step over to redo; the layer goes back to the step below it.
        assertEquals(blue, history.undo())
        history.undoStack.last.load(layer)
        assertEquals(Color.RED, layer.bitmap.getPixel(1, 1))
        assertTrue(history.indicator.canRedo())
        assertEquals(1, history.indicator.undoCount)

        // Redo brings the blue step back and with it the blue pixels.
        history.redo()?.load(layer)
        assertEquals(Color.BLUE, layer.bitmap.getPixel(2, 2))
        assertEquals(listOf(red, blue), history.undoStack.toList())

        // A new action drops what could be redone.
        history.undo()
        Step(cache, "green").also { layer.setBitmap(filled(Color.GREEN)); it.put(layer); history.recordAction(it) }
        assertFalse(history.indicator.canRedo())
        assertTrue(history.hasHistory.get())
    }
}
