/*
 * Checks what createImageExportRequest builds from an edited bitmap. The request's thumbnail
 * decodes to a smaller picture that fits MAX_AREA and keeps the content. The size fields are set,
 * and the request survives a Parcel round trip. Its format choice through prefersPng follows
 * whether the bitmap has any transparency.
 */
package unnamed

import com.ralbenex.telsatec.AppTestRunner
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportRequestUtilsTest {

    /**
     * An editor's result handed to the export page: the thumbnail is written as a PNG shrunk under
     * the thumbnail area, a transparent image asks for PNG, and the request reaches the page
     * (through a Parcel) whole.
     */
    @Test
    fun exportingABitmapWritesItsThumbnailAndKeepsItsTransparency() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // A single transparent pixel in an otherwise opaque red image is enough for prefersPng to
        // be expected true. The all-blue bitmap further down is the opaque counter-case.
        val image = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            setPixel(10, 10, Color.TRANSPARENT)
        }
        // The bitmap gives the ordinary size, 800x600, and the IntSize argument gives the HD size,
        // 1600x1200. All the other arguments are null or false.
        val request = ExportRequestUtils.createImageExportRequest(
            app, "body", image, IntSize(1600, 1200), null, null, false, false, false
        )

        val thumb = request.thumbSource.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Only the area is bounded. Any shrink that keeps the 4:3 ratio within 0.05 and fits
        // MAX_AREA passes.
        assertTrue(thumb.width * thumb.height <= MAX_AREA)
        assertEquals(4f / 3f, thumb.width.toFloat() / thumb.height, 0.05f)
        // The centre is sampled, well away from the transparent pixel at (10, 10), so scaling
        // cannot blend the two colours there.
        assertEquals(Color.RED, thumb.getPixel(thumb.width / 2, thumb.height / 2))
        assertTrue(ExportRequestUtils.prefersPng(request))
        assertEquals(IntSize(800, 600), request.ordinarySize)
        assertEquals(IntSize(1600, 1200), request.hdSize)

        val parcel = Parcel.obtain()
        request.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(request, ImageExportRequest.createFromParcel(parcel))
        parcel.recycle()

        val opaque = ExportRequestUtils.createImageExportRequest(
            app, "body", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) },
            IntSize(100, 100), null, null, false, false, false
        )
        assertFalse(ExportRequestUtils.prefersPng(opaque))
    }
}
