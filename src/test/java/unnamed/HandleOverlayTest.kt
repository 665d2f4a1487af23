package unnamed

import com.ralbenex.telsatec.AppTestRunner
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class HandleOverlayTest {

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
}
