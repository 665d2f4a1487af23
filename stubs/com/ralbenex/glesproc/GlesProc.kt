// Stand-in for the app's native GLES processing library (com.ralbenex.glesproc, a JNI module whose
// .so is not available here). EGL setup is a no-op and the Poisson blend is replaced by a plain
// paste of the source over the background with the same transform, so callers run and get output.
package com.ralbenex.glesproc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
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
     * Writes [original] into [result], then draws [source] centred on it, turned by [angle]
     * radians, scaled by [scale] and moved by ([offsetX], [offsetY]).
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
        canvas.drawBitmap(source, matrix, paint)
    }
}
