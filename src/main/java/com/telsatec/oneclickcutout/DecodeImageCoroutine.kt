/*
 * Decodes an image source into a nullable bitmap, passing the device's maximum bitmap size as
 * limit.
 */
package com.telsatec.oneclickcutout

import android.graphics.Bitmap
import com.ralbenex.commont.source.ImageSource
import unnamed.DeviceLimits

class DecodeImageCoroutine(private val source: ImageSource) {

    suspend operator fun invoke(): Bitmap? {
        return source.decode(DeviceLimits.maxBitmapSize())
    }
}
