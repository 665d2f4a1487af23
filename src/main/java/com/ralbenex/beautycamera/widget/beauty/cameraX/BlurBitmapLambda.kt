/*
 * Holds a helper that blurs a bitmap with the RenderScript Toolkit at radius 25.
 */
package com.ralbenex.beautycamera.widget.beauty.cameraX

import android.graphics.Bitmap
import com.google.android.renderscript.Toolkit

private class BlurBitmapLambda(
    private val bitmap: Bitmap,
) {
    fun blur(): Bitmap {
        // The Toolkit returns a new blurred bitmap and leaves the input as it is.
        return Toolkit.blur(bitmap, 25)
    }
}
