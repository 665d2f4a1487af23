// Stand-in for the native library `knockout` (Robolectric shadow, OpenCV inpainting).
package shadows

import android.graphics.Bitmap
import com.ralbenex.photoretouchutil.InpaintUtil
import org.bytedeco.opencv.global.opencv_imgproc
import org.bytedeco.opencv.global.opencv_photo
import org.bytedeco.opencv.opencv_core.Mat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.OpenCvBitmaps

/**
 * Stand-in for the native library `knockout` behind [InpaintUtil] (not in the tree), registered for every Robolectric
 * run in robolectric.properties; the wrapper's checks (ARGB_8888 input and output, ALPHA_8 mask, one size) run as
 * written. `nInpaint` hands on to OpenCV (org.bytedeco:opencv): the input, filled with Telea's method where the mask
 * has alpha, goes into the output, with 0 for success.
 */
@Implements(value = InpaintUtil::class, isInAndroidSdk = false)
class ShadowInpaintUtil {

    @Implementation
    fun nInpaint(input: Bitmap, mask: Bitmap, output: Bitmap): Int {
        val picture = OpenCvBitmaps.read(input)
        val holes = Mat()
        opencv_imgproc.threshold(OpenCvBitmaps.read(mask), holes, 0.0, 255.0, opencv_imgproc.THRESH_BINARY)
        val bgr = Mat()
        opencv_imgproc.cvtColor(picture, bgr, opencv_imgproc.COLOR_BGRA2BGR)
        opencv_photo.inpaint(bgr, holes, bgr, 3.0, opencv_photo.INPAINT_TELEA)
        val filled = Mat()
        opencv_imgproc.cvtColor(bgr, filled, opencv_imgproc.COLOR_BGR2BGRA)
        OpenCvBitmaps.write(filled, output)
        return 0
    }
}
