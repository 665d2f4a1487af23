/*
 * A request body holding a patch image and its mask as Base64 strings. create encodes both bitmaps
 * through BitmapUtils.
 */
package com.ralbenex.commont.net.api.bean

import android.graphics.Bitmap
import androidx.annotation.Keep
import unnamed.BitmapUtils
import java.io.IOException

class ImageFixRequestBody(
    @Keep
    private var base64: String,

    @Keep
    private var maskBase64: String,
) {
    companion object {

        /**
         * Declares IOException to Java callers, since encoding either bitmap may throw.
         */
        @Throws(IOException::class)
        fun create(patch: Bitmap, mask: Bitmap): ImageFixRequestBody {
            return with(BitmapUtils) {
                ImageFixRequestBody(
                    patch.toBase64(),
                    mask.toBase64()
                )
            }
        }
    }
}
