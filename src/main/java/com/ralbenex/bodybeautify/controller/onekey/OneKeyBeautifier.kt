/*
 * Renders a stored one-key beauty style onto an image as one step of a LayeredCache pipeline. Each
 * step's StyleData holds the style and an optional disk-cache key for a source bitmap, and it is
 * written to and read from a Parcel. onDealWith takes the GL helper from the context slots, picks
 * the source bitmap, renders once, then hands the result to both the context and the canvas.
 * saveBitmap returns the key that loadBitmap reads back when it is set as maskKey.
 */
package com.ralbenex.bodybeautify.controller.onekey

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import androidx.core.os.ParcelCompat
import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LayeredCache
import unnamed.OneKeyBeautyRenderer
import unnamed.OperateContext
import androidx.compose.ui.unit.IntSize

class OneKeyBeautifier : LayeredCache<OneKeyBeautifier, OneKeyBeautifier.StyleData>() {
    /**
     * Only used as the value of maxSize.
     */
    private val maxSize3 = 4500

    data class StyleData(
        var styleParameter: StyleParameter = StyleParameter(-1, emptyList()),
        var maskKey: String? = null,
    ) : LayeredCache.ParcelCodec {
        override suspend fun writeToParcel(parcel: Parcel) {
            // The write order (Parcelable, then string) must match the read order in
            // readFromParcel.
            parcel.writeParcelable(styleParameter, 0); parcel.writeString(maskKey)
        }

        override suspend fun readFromParcel(parcel: Parcel) {
            // A parcel holding a null StyleParameter throws IllegalStateException here.
            styleParameter = checkNotNull(
                ParcelCompat.readParcelable(parcel, StyleParameter::class.java.classLoader, StyleParameter::class.java)
            )
            maskKey = parcel.readString()
        }
    }


    override suspend fun onDealWith(
        input: OperateContext, canvas: Canvas, paint: Paint, userState: StyleData
    ) {
        val name = OffScreenGLSurfaceHelper::class.java.name
        // The GL helper is handed over through the context extras, keyed by its class name
        val helper = input.slots[name]
            ?.let { it as OffScreenGLSurfaceHelper }
            ?: error("$name is null")

        // If renderOnce returns null, this throws before the context or canvas is changed.
        checkNotNull(
            // A null or empty maskKey skips the disk lookup, and a missing cache entry also
            // leaves the context's bitmap as the source.
            loadBitmap(userState.maskKey).let { source ->
                OneKeyBeautyRenderer(input.context, { source ?: input.bitmap }, { helper },
                    { null },
                    { userState.styleParameter }).renderOnce()
            }
        ).let {
            input.setResult(it)
            // Canvas.setBitmap throws if the rendered bitmap is immutable.
            canvas.setBitmap(it)
        }
    }

    suspend fun saveBitmap(bitmap: Bitmap?): String? {
        // A null bitmap returns null without generating a key or writing to disk.
        if (bitmap == null) return null
        val key = generateKey()
        // Only the write runs on the IO dispatcher; loadBitmap reads on the calling thread.
        withContext(Dispatchers.IO) { diskCache.saveBitmap(key, bitmap) }
        return key
    }

    override val maxSize: Int
        get() = maxSize3

    /**
     * Returns the size unchanged.
     */
    override suspend fun applySize(size: IntSize): IntSize {
        return size
    }

    /**
     * Returns the size unchanged.
     */
    override suspend fun fetchSize(size: IntSize): IntSize {
        return size
    }

    private fun loadBitmap(key: String?): Bitmap? {
        if (key.isNullOrEmpty()) return null
        return diskCache.loadBitmap(key)
    }

    /**
     * A fresh entry has style -1, no groups and a null maskKey, so it renders from the context
     * bitmap.
     */
    override fun newEntry(): StyleData {
        return StyleData()
    }
}
