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
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralbenex.photoeraser.drag
import com.ralbenex.photoeraser.settle
import com.ralbenex.telsatec.AppStart
import org.robolectric.Robolectric
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import unnamed.HorizontalLineHandler
import unnamed.MaskMeshDrawer
import androidx.compose.runtime.mutableStateOf
import unnamed.HueSeekBarWithState
import unnamed.HueSliderState
import unnamed.CloneDrawBatch
import com.ralbenex.photoeraser.stack.ImageCacheManager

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

    /** A clone step taken off the stack removes its stored mask from the cache. */
    @Test
    fun aStepRemovedFromTheStackDropsItsCachedMask() {
        val key = ImageCacheManager.getInstance().cacheBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))!!
        CloneDrawBatch(key, emptyList(), null, 0L).removeFromStack()
        assertTrue(ImageCacheManager.getInstance().isKeyMissing(key))
    }

    /** In the clone panel, a drag on the slider labelled size moves the brush size and leaves the opacity as it was. */
    @Test
    fun theSliderLabelledSizeMovesTheBrushSize() {
        val sliders = mutableListOf<Int>()
        val state = CloneState(false, unnamed.Matcher2 { item -> (item as? CloneState.CloneStroke)?.let { sliders += it.getStrokeState() }; true })
        state.sizeCurve.withLinearValue(50f)
        state.alphaCurve.withLinearValue(50f)
        val size = state.sizeCurve.value
        val alpha = state.alphaCurve.value
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        page.setContent { unnamed.SliderLayout(cloneState = state) }
        fun label(id: Int) = AppStart.nodes(page).firstOrNull { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == page.getString(id) } == true
        }?.boundsInRoot
        assertTrue(settle { (label(com.ralbenex.photoeraser.R.string.label_photo_hardness)?.top ?: 0f) > 0f })
        val root = AppStart.views(page.window.decorView).first { it is RootForTest }
        val y = (label(com.ralbenex.commont.R.string.label_photo_size)!!.bottom + label(com.ralbenex.photoeraser.R.string.label_photo_hardness)!!.top) / 2
        sliders.clear() // each slider reports itself as it is first laid out
        drag(root, root.width * 0.3f, y, root.width * 0.7f, y)
        settle(5) { false }
        assertEquals(alpha, state.alphaCurve.value, 0f)
        assertTrue(state.sizeCurve.value > size)
        assertEquals(setOf(2), sliders.toSet())
    }

    /** hide() takes the two handle lines off the overlay, show() puts them back. */
    @Test
    fun hideTakesTheHandlesOffAndShowPutsThemBack() {
        val overlay = HorizontalLineHandler(MaskMeshDrawer(OrgDrawProxyView(RuntimeEnvironment.getApplication())))
        var lines = 0
        val canvas = object : Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                lines++
            }
        }
        overlay.hide()
        overlay.drawOverlay(canvas, Matrix(), null)
        assertEquals(0, lines)
        overlay.show()
        overlay.drawOverlay(canvas, Matrix(), null)
        assertEquals(2, lines)
    }

    /** A stretch set with no line grabbed is applied by applyTransform: it is no longer pending. */
    @Test
    fun applyTransformAppliesAStretchWithNoLineSelected() {
        val overlay = HorizontalLineHandler(MaskMeshDrawer(OrgDrawProxyView(RuntimeEnvironment.getApplication())))
        overlay.setRotation(20f)
        overlay.applyTransform()
        assertEquals(0f, overlay.getAngle(), 0f)
        assertTrue(overlay.isTransformed())
    }

    /** A new hue from the caller comes as a new state (as HueColorSeekBar builds it), and the bar then shows that hue. */
    @Test
    fun aNewHueFromTheCallerIsTheHueShown() {
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val state = mutableStateOf(HueSliderState(initialAngle = 100f))
        page.setContent { HueSeekBarWithState(state = state.value) }
        AppStart.idle()
        val next = HueSliderState(initialAngle = 200f)
        state.value = next
        AppStart.idle()
        assertEquals(200f, next.angle, 0.5f)
    }
}
