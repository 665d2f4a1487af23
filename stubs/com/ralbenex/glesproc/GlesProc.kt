// Stand-in for the app's native GLES processing library (com.ralbenex.glesproc, a JNI module whose
// .so is not available here). EGL setup is a no-op and the Poisson blend is OpenCV's (org.bytedeco:opencv,
// seamlessClone): the source, placed with the given transform, its alpha the mask, blended into the background.
package com.ralbenex.glesproc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import org.bytedeco.opencv.global.opencv_core
import org.bytedeco.opencv.global.opencv_imgproc
import org.bytedeco.opencv.global.opencv_photo
import org.bytedeco.opencv.opencv_core.Mat
import org.bytedeco.opencv.opencv_core.Point
import org.bytedeco.opencv.opencv_core.Rect
import org.bytedeco.opencv.opencv_core.Scalar
import unnamed.BlendPipeline
import unnamed.OpenCvBitmaps
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object GlesProc {
    private val nextHandle = AtomicLong(1)
    private val modes = ConcurrentHashMap<Long, Int>()

    /** No EGL context is needed by this stand-in; always ready. */
    @JvmStatic
    fun eglInit(): Boolean = true

    @JvmStatic
    fun eglClean() {}

    @JvmStatic
    fun poissonCreate(): Long = nextHandle.getAndIncrement().also { modes[it] = 0 }

    @JvmStatic
    fun poissonSetMode(handle: Long, mode: Int) {
        modes[handle] = mode
    }

    @JvmStatic
    fun poissonRelease(handle: Long) {
        modes.remove(handle)
    }

    /**
     * Writes into [result] the Poisson blend of [source] into [original]: the source is placed centred on it, turned
     * by [angle] radians, scaled by [scale] and moved by ([offsetX], [offsetY]), and where its alpha is not 0 OpenCV's
     * seamless clone takes its gradients (with the handle's mode [BlendPipeline.BlendMode2.MODE_MIXED], the stronger
     * of its and the picture's; any other mode, its own) and the picture's colours at the region's edge. A source
     * wholly outside the picture leaves [original] as it is.
     */
    @JvmStatic
    fun poissonBlendBitmap(
        handle: Long, result: Bitmap, original: Bitmap, source: Bitmap,
        angle: Float, scale: Float, offsetX: Float, offsetY: Float
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val canvas = Canvas(result)
        if (result !== original) canvas.drawBitmap(original, 0f, 0f, paint)
        val matrix = Matrix().apply {
            postTranslate(-source.width / 2f, -source.height / 2f)
            postScale(scale, scale)
            postRotate(Math.toDegrees(angle.toDouble()).toFloat())
            postTranslate(original.width / 2f + offsetX, original.height / 2f + offsetY)
        }
        val placed = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
        Canvas(placed).drawBitmap(source, matrix, paint)
        val mask = Mat()
        opencv_core.extractChannel(OpenCvBitmaps.read(placed), mask, 3)
        // OpenCV's clone leaves the picture's outermost pixels out of the mask; its region is the mask's bounds.
        opencv_imgproc.rectangle(mask, Rect(0, 0, mask.cols(), mask.rows()), Scalar(0.0))
        val region = opencv_imgproc.boundingRect(mask)
        if (region.empty()) return
        val alpha = Mat()
        opencv_core.extractChannel(OpenCvBitmaps.read(original), alpha, 3)
        val blended = Mat()
        val flags = if (modes[handle] == BlendPipeline.BlendMode2.MODE_MIXED) opencv_photo.MIXED_CLONE else opencv_photo.NORMAL_CLONE
        opencv_photo.seamlessClone(OpenCvBitmaps.bgr(placed), OpenCvBitmaps.bgr(original), mask,
            Point(region.x() + region.width() / 2, region.y() + region.height() / 2), blended, flags)
        val out = Mat()
        opencv_imgproc.cvtColor(blended, out, opencv_imgproc.COLOR_BGR2BGRA)
        opencv_core.insertChannel(alpha, out, 3)
        OpenCvBitmaps.write(out, result)
    }
}
