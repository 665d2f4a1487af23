package com.ralbenex.photoeraser.controller.clone

import com.ralbenex.telsatec.AppTestRunner
import android.graphics.Bitmap
import android.graphics.Color
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import unnamed.BitmapLayer
import unnamed.OrgDrawProxyView

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BaseCloneDrawProxyTest {

    /** Runs an undo/redo step as the page does: on the main thread, which the step returns to for the swap. */
    private fun onMain(step: suspend () -> Unit) {
        val job = CoroutineScope(Dispatchers.Main).launch { step() }
        val end = System.currentTimeMillis() + 5000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(job.isCompleted)
    }

    /** A stamp stroke over the blue half copies the red pixels from the source point; undo takes them away, redo brings them back, erasing cuts them out. */
    @Test
    fun strokeCopiesPixelsFromTheSourcePointAndUndoDropsThem() {
        val app = RuntimeEnvironment.getApplication()
        val image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLUE)
            for (x in 0 until 20) for (y in 0 until 20) setPixel(x, y, Color.RED)
        }
        val view = OrgDrawProxyView(app).apply { setDrawable(BitmapLayer(image)) }
        val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry(this) }
        val proxy = BaseCloneDrawProxy(app, view, owner)
        proxy.transform.reset()
        proxy.changeMode(1)
        proxy.setHardness(100f)
        proxy.setBrushSize(6f)

        proxy.updateMirrorPosition(5f, 10f, 25f, 10f)
        proxy.beginDrag(25f, 10f)
        proxy.dragTo(32f, 10f)
        proxy.onDragTransform(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 32f, 10f, 0), 32f, 10f)

        fun composed() = (proxy.composeWithMaskLayer(BitmapLayer(image)) as BitmapLayer).bitmap
        assertEquals(Color.RED, composed().getPixel(28, 10))
        assertEquals(Color.BLUE, composed().getPixel(28, 2))
        assertEquals(Color.BLUE, composed().getPixel(38, 10))

        onMain { proxy.revertChanges() }
        assertEquals(Color.BLUE, composed().getPixel(28, 10))
        onMain { proxy.applyChanges() }
        assertEquals(Color.RED, composed().getPixel(28, 10))

        // Erasing (mode 2) cuts the cloned pixels out of the mask where it passes, and only there.
        proxy.changeMode(2)
        proxy.beginDrag(25f, 10f)
        proxy.dragTo(26f, 10f)
        proxy.onDragTransform(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 27f, 10f, 0), 27f, 10f)
        assertEquals(Color.BLUE, composed().getPixel(26, 10))
        assertEquals(Color.RED, composed().getPixel(31, 10))
    }
}
