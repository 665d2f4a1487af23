// Stand-in for the body-slimming warp of the app's native GLES processing library
// (com.ralbenex.glesproc, a JNI module whose .so is not available here). No GPU warp runs: each pass
// hands the source on unchanged, drawn into the target, so callers run and get output.
package com.ralbenex.glesproc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

class Slim(private val a: Float, private val b: Float, private val c: Float) {

    /** Draws [src] into [dst], scaled to its size; the border/anchor/strength warp is not applied. */
    fun drawBitmap(dst: Bitmap, src: Bitmap, border: FloatArray, anchor: FloatArray, strength: Float, flip: Boolean) {
        val canvas = Canvas(dst)
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR)
        canvas.drawBitmap(src, null, android.graphics.Rect(0, 0, dst.width, dst.height), Paint(Paint.FILTER_BITMAP_FLAG))
    }

    fun release() {}
}
