/*
 * Reports whether a bitmap has transparent pixels, caching the answer in the editor's cache under
 * the contour key. Later calls with that key skip the scan and reuse the answer.
 */
package com.ralbenex.stickers

import android.graphics.Bitmap
import com.google.android.renderscript.Toolkit

class TransparentPixelCheck(private val ref: StickerEditor) :
    (String, Bitmap) -> Boolean {
    override fun invoke(contour: String, bitmap: Bitmap): Boolean {
        val cache = ref.cache
        var isTransparent = cache[contour]
        if (isTransparent == null) {
            isTransparent = Toolkit.hasTransparentPixels(bitmap)
            cache[contour] = isTransparent
        }
        return isTransparent
    }
}
