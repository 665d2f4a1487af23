package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.ralbenex.telsatec.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs
import kotlin.math.hypot

/** The image routines the erase tools rest on, run through the app's own callers on this host. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageRoutinesTest {
    private val ground = Color.rgb(40, 160, 90)

    private fun picture(size: Int, draw: Canvas.(Paint) -> Unit): Bitmap =
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
            eraseColor(ground)
            Canvas(this).draw(Paint().apply { color = Color.BLACK })
        }

    /**
     * The object eraser's erase step: the painted area is measured (one area, its share of the picture), then the
     * on-device effect 7 (the mask dilated, then inpainted) removes the painted square.
     */
    @Test
    fun objectEraserRemovesThePaintedSquare() {
        val image = picture(96) { drawRect(40f, 40f, 56f, 56f, it) }
        val strokes = PathSegmentList().apply { addPath(Path().apply { moveTo(36f, 48f); lineTo(60f, 48f) }, 28f, 0) }
        val renderer = BrushMaskRenderer()
        val smear = SmearState().apply { analyzeBitmap(renderer.renderMask(image, false, strokes)) }
        assertTrue(smear.isSingleRegion())
        // The round-capped stroke: a 24 x 28 band and two half discs of radius 14.
        assertEquals((24f * 28f + Math.PI.toFloat() * 14f * 14f) / (96 * 96), smear.getSmearRange(), 0.02f)
        val effect = FilterRegistry(renderer, false, RuntimeEnvironment.getApplication()).createFilter(7)
        val result = runBlocking { effect.coroutineProcess(image, strokes) }
        assertNull(effect.error)
        assertNotNull(result)
        // The result's edge is the brush's soft mask: inside it the colour is the ground's, give or take the blend.
        for (p in listOf(48 to 48, 41 to 41, 55 to 55)) {
            val c = result!!.getPixel(p.first, p.second)
            for (shift in listOf(0, 8, 16)) assertEquals(((ground shr shift) and 0xFF).toDouble(), ((c shr shift) and 0xFF).toDouble(), 8.0)
        }
        assertEquals(Color.BLACK, image.getPixel(48, 48))
    }

    /** Line erase: a stroke drawn beside a wire is moved onto the wire (Canny, Hough, line matching). */
    @Test
    fun lineEraseMovesTheStrokeOntoTheDrawnLine() {
        val image = picture(240) { it.strokeWidth = 3f; drawLine(40f, 40f, 200f, 180f, it) }
        val points = floatArrayOf(40f, 56f, 200f, 196f)
        LineEraseEditor().refineLine(points, image, Math.toRadians(20.0).toFloat(), 100f, 40f)
        for (i in 0 until 2) {
            val x = points[i * 2]
            val y = points[i * 2 + 1]
            // Distance from the line through (40, 40) and (200, 180).
            val d = abs(140f * (x - 40f) - 160f * (y - 40f)) / hypot(140f, 160f)
            assertTrue("point $i at ($x, $y) is $d off the line", d <= 3f)
        }
    }

    /** The cutout's colour pick clears the picked background and keeps the object. */
    @Test
    fun cutoutColourPickClearsTheBackground() {
        val image = picture(64) { drawCircle(32f, 32f, 14f, it) }
        val processor = MagicProcessor(CoroutineScope(Dispatchers.Unconfined))
        val result = processor.renderRequest(BitmapRequest.AutoColorRequest(image, IntOffset(3, 3), 30))
        assertEquals(0, Color.alpha(result.getPixel(5, 60)))
        assertEquals(Color.BLACK, result.getPixel(32, 32))
        assertEquals(ground, image.getPixel(5, 60))
    }
}
