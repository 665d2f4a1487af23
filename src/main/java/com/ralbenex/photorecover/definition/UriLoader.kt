/*
 * Asks a CacheImageBitmap for the uri of its original bitmap, and a null answer is passed through
 * unchanged.
 */
package com.ralbenex.photorecover.definition

import android.net.Uri
import unnamed.CacheImageBitmap

/**
 * 图片uri
 */
class UriLoader(
    private val source: CacheImageBitmap
) {
    suspend operator fun invoke(): Uri? {
        return source.getOriginalBitmapUri()
    }
}
