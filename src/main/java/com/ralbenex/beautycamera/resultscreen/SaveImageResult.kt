/*
 * Pairs a saved image's Uri with the options it was saved with, and decides whether that result
 * can be reused for a new request on a given bitmap.
 */
package com.ralbenex.beautycamera.resultscreen

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import unnamed.DensityUtils2

@Keep
@Parcelize
data class SaveImageResult(val uri: Uri, val options: SaveImageOptions) : Parcelable {
    fun equalsOptions(bitmap: Bitmap?, options: SaveImageOptions) =
        when {
            this.options == options -> {
                true
            }
            // A watermark mismatch always rejects reuse; past this branch the options differ only
            // in saveHd, since SaveImageOptions has just those two fields.
            options.removeWatermark != this.options.removeWatermark -> {
                false
            }
            bitmap == null -> {
                false
            }
            else -> {
                // options differ only in hd: equal when the bitmap already fits within 1280
                val bitmapSize = DensityUtils2.SizeUtils.limitSize(bitmap.width, bitmap.height, 1280)

                if (bitmapSize.width == bitmap.width && bitmapSize.height == bitmap.height) {
                    //origin bitmap size is not bigger than 1280
                    true
                } else {
                    false
                }
            }
        }
}
