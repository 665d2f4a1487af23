/*
 * Background material backed by a content Uri and loaded with the app-wide singleton ImageLoader.
 * Its key and its equality both derive from the Uri.
 */
package com.telsatec.oneclickcutout.controller.background

import coil3.size.Precision
import coil3.SingletonImageLoader
import coil3.request.SuccessResult
import coil3.request.ImageResult
import coil3.request.ImageRequest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.ui.unit.IntSize
import com.ralbenex.commont.source.ImageSource
import unnamed.AsyncDrawableLoader
import unnamed.RequestSize
import coil3.asDrawable
import coil3.request.bitmapConfig

class UriImageMaterial(
    val uri: Uri,
) : BaseMaterial(), AsyncDrawableLoader {
    private val typeCode: Int = 3

    /**
     * The Uri string acts as the key, so two instances with equal Uris share a key.
     */
    override val key: String = uri.toString()

    override val type: Int
        get() = typeCode

    /**
     * The size comes from the image source wrapper. A null wrapper or a null size yields
     * IntSize.Zero.
     */
    override fun estimateSize(context: Context): IntSize = ImageSource.wrapSafely(uri)?.size?.run {
        IntSize(width, height)
    } ?: IntSize.Zero

    /**
     * preview selects the smaller RequestSize; in both cases an ARGB_8888 bitmap is requested and
     * inexact sizing is allowed.
     */
    override suspend fun loadDrawable(context: Context, preview: Boolean): Drawable? {
        val result: ImageResult = SingletonImageLoader.get(context)
            .execute(
                request = ImageRequest.Builder(context)
                    .data(uri)
                    .let { if (preview) it.size(RequestSize.preview()) else it.size(RequestSize.full()) }
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .precision(Precision.INEXACT)
                    .build(),
            )

        // Any non-success result becomes null instead of throwing.
        val drawable: Drawable? = (result as? SuccessResult)?.image?.asDrawable(context.resources)
        return drawable
    }

    override fun equals(other: Any?): Boolean {
        return other is UriImageMaterial && uri == other.uri
    }

    override fun hashCode(): Int = uri.hashCode()
}
