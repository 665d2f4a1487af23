/*
 * Holds a detection reply's message, code and optional base64 image, and decodes that image into a
 * Bitmap on first read.
 */
package com.ralbenex.commont.detection

import android.graphics.Bitmap
import androidx.annotation.Keep
import unnamed.BitmapUtils

@Keep
data class DetectionResponse @JvmOverloads constructor(
        val message: String = "",
        val code: Int = -1,
        val img: Base64Image? = null
) {
    /**
     * Decoded once on first access and cached; null when img or its base64 is null.
     */
    val  bitmap by lazy {
        decodeBitmap(this)
    }

    companion object {
       private  fun decodeBitmap(response: DetectionResponse): Bitmap? {
            return response.img?.base64?.let {
                BitmapUtils.decodeBase64(it)
            }
        }
    }
}
