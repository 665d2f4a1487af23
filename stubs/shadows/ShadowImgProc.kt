// Stand-in for the native library `imgproc` (Robolectric shadow, OpenCV inpainting).
package shadows

import android.content.res.AssetManager
import android.graphics.Bitmap
import com.ralbenex.imgproc.ImgProc
import org.bytedeco.opencv.global.opencv_core
import org.bytedeco.opencv.global.opencv_imgproc
import org.bytedeco.opencv.global.opencv_photo
import org.bytedeco.opencv.opencv_core.Mat
import org.bytedeco.opencv.opencv_core.MatVector
import org.bytedeco.opencv.opencv_core.Size
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.OpenCvBitmaps

/**
 * Stand-in for the native library `imgproc` behind [ImgProc] (not in the tree), registered for every Robolectric run
 * in robolectric.properties; the wrapper's lock and status handling run as written. The inpaint calls hand on to
 * OpenCV (org.bytedeco:opencv) and fill the caller's bitmap in place where the mask covers it: `inpainting` and
 * `criminisiInpaint` with Telea's method, `laplacianInpaint` with Navier-Stokes, or, given a guide picture (the
 * caller's already filled smaller result), with that guide scaled up inside the mask. The on-device model (model
 * inpaint, super-resolution) is not in the tree and no served package has it: opening it reports
 * [ImgProc.STATUS_NOT_SUPPORTED], so `openModel` is false and `superResolve` gives null, as the wrapper's checks read.
 */
@Implements(value = ImgProc::class, isInAndroidSdk = false)
class ShadowImgProc {
    companion object {
        @JvmStatic @Implementation
        fun inpainting(src: Bitmap, mask: Bitmap, size: Int, iterations: Int, gamma: Double, beta: Double): Int =
            fill(src, mask, size.toDouble(), opencv_photo.INPAINT_TELEA)

        @JvmStatic @Implementation
        fun criminisiInpaint(src: Bitmap, mask: Bitmap, radius: Int): Int =
            fill(src, mask, if (radius > 0) radius.toDouble() else 3.0, opencv_photo.INPAINT_TELEA)

        @JvmStatic @Implementation
        fun laplacianInpaint(
            src: Bitmap, mask: Bitmap, edge: Bitmap?, inplace: Boolean, num: Int, N1: Int, kSize: Int, levels: Int,
            structuralFix: Int, fillTolerance: Double,
        ): Int {
            if (edge == null) return fill(src, mask, kSize.toDouble(), opencv_photo.INPAINT_NS)
            if (src.isRecycled || mask.isRecycled || edge.isRecycled) return ImgProc.STATUS_INVALID_ARG
            val picture = OpenCvBitmaps.read(src)
            val guide = OpenCvBitmaps.read(edge)
            val scaled = Mat()
            opencv_imgproc.resize(guide, scaled, Size(src.width, src.height), 0.0, 0.0, opencv_imgproc.INTER_CUBIC)
            if (scaled.channels() != picture.channels()) return ImgProc.STATUS_INVALID_ARG
            scaled.copyTo(picture, coverage(mask, src))
            OpenCvBitmaps.write(picture, src)
            return ImgProc.STATUS_OK
        }

        @JvmStatic @Implementation
        fun laplacianInpaint(
            src: Bitmap, mask: Bitmap, inplace: Boolean, num: Int, N1: Int, kSize: Int, levels: Int, structuralFix: Int,
            fillTolerance: Double,
        ): Int = laplacianInpaint(src, mask, null, inplace, num, N1, kSize, levels, structuralFix, fillTolerance)

        @JvmStatic @Implementation
        fun modelInit(assets: AssetManager, model_with_args: String?): Int = ImgProc.STATUS_NOT_SUPPORTED

        @JvmStatic @Implementation
        fun modelInpaint(src: Bitmap, mask: Bitmap, mode: Int): Int = ImgProc.STATUS_NOT_SUPPORTED

        @JvmStatic @Implementation
        fun superResolution(dst: Bitmap, src: Bitmap, depth: Bitmap?, scale: Int): Int = ImgProc.STATUS_NOT_SUPPORTED

        @JvmStatic @Implementation
        fun modelCleanup() {}

        /** Inpaints [src] in place where [mask] covers it (its colour and, apart, its alpha). */
        private fun fill(src: Bitmap, mask: Bitmap, radius: Double, method: Int): Int {
            if (src.isRecycled || mask.isRecycled || !src.isMutable) return ImgProc.STATUS_INVALID_ARG
            val holes = coverage(mask, src)
            val picture = OpenCvBitmaps.read(src)
            if (picture.channels() == 1) {
                opencv_photo.inpaint(picture, holes, picture, radius, method)
            } else {
                val channels = MatVector()
                opencv_core.split(picture, channels)
                val bgr = Mat()
                opencv_core.merge(MatVector(channels.get(0), channels.get(1), channels.get(2)), bgr)
                val filled = Mat()
                opencv_photo.inpaint(bgr, holes, filled, radius, method)
                val alpha = Mat()
                opencv_photo.inpaint(channels.get(3), holes, alpha, radius, method)
                val parts = MatVector()
                opencv_core.split(filled, parts)
                opencv_core.merge(MatVector(parts.get(0), parts.get(1), parts.get(2), alpha), picture)
            }
            OpenCvBitmaps.write(picture, src)
            return ImgProc.STATUS_OK
        }

        /** The mask's covered pixels (any coverage) at the picture's size. */
        private fun coverage(mask: Bitmap, picture: Bitmap): Mat {
            var m = OpenCvBitmaps.mask(mask)
            if (mask.width != picture.width || mask.height != picture.height) {
                val scaled = Mat()
                opencv_imgproc.resize(m, scaled, Size(picture.width, picture.height), 0.0, 0.0, opencv_imgproc.INTER_NEAREST)
                m = scaled
            }
            val out = Mat()
            opencv_imgproc.threshold(m, out, 0.0, 255.0, opencv_imgproc.THRESH_BINARY)
            return out
        }
    }
}
