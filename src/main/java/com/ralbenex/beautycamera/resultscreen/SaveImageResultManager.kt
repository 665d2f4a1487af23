/*
 * Caches saved results keyed by their options, so a later save request can reuse an existing Uri.
 */
package com.ralbenex.beautycamera.resultscreen

import android.graphics.Bitmap
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class SaveImageResultManager(private val resultMap: MutableMap<SaveImageOptions, SaveImageResult> = mutableMapOf()) :
    Parcelable {
    fun putResult(result: SaveImageResult) {
        resultMap[result.options] = result
    }

    fun getResult(bitmap: Bitmap?, options: SaveImageOptions): SaveImageResult? {
        return if (bitmap == null) {
            getResult(options)
        } else {
            // Scans every cached result and returns the first that equalsOptions accepts, so a
            // non-exact options match can be found.
            resultMap.values.find { it.equalsOptions(bitmap, options) }
        }
    }

    fun getResult(options: SaveImageOptions): SaveImageResult? {
        return resultMap[options]
    }

}
