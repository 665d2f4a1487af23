/*
 * Checks that DefaultEffect, built with a BrushMaskRenderer, paints over a black square covered by
 * a thick stroke with the green ground around it. It returns a separate bitmap and leaves its
 * input as it was.
 */
package unnamed

import com.ralbenex.telsatec.AppTestRunner
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The line eraser's effect (as LineEraseLayer2 builds it, no on-device model) fills a stroked-over spot from its surroundings. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LineEraseEffectTest {

    @Test
    fun strokeOverASpotFillsItFromItsSurroundings() {
        val image = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        Canvas(image).apply {
            drawColor(Color.rgb(40, 160, 90))
            drawRect(40f, 40f, 56f, 56f, android.graphics.Paint().apply { color = Color.BLACK })
        }
        // The stroke is 24 wide and centred on y 48, so it spans y 36 to 60 and x 38 to 58. That
        // covers the square's 40 to 56 on both axes.
        val stroke = PathSegmentList().apply { addPath(Path().apply { moveTo(38f, 48f); lineTo(58f, 48f) }, 24f, 0) }
        val effect = DefaultEffect(false, RuntimeEnvironment.getApplication(), BrushMaskRenderer())
        val result = runBlocking { effect.render(image, stroke) }
        assertNotNull(result)
        val filled = result!!.getPixel(48, 48)
        // Exact equality is asserted here, with no tolerance per channel.
        assertEquals(Color.rgb(40, 160, 90), filled)
        // The source bitmap must still be black at the centre, so render is expected not to draw
        // into its input.
        assertEquals(Color.BLACK, image.getPixel(48, 48))
    }
}
