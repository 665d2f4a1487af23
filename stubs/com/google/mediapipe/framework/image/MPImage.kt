// Stand-in for MediaPipe's com.google.mediapipe.framework.image.MPImage and BitmapImageBuilder
// (tasks-vision is not served by any registry here). Holds the bitmap the callers hand in.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class MPImage internal constructor(val bitmap: Bitmap) : AutoCloseable {
    val width: Int get() = bitmap.width
    val height: Int get() = bitmap.height
    override fun close() {}
}

class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build(): MPImage = MPImage(bitmap)
}
