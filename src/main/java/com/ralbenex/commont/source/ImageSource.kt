/*
 * Wraps another MediaSource as an image and reads image facts from it. Instances come from wrap,
 * which builds a MediaSource from an arbitrary object and converts it; wrapSafely and fromIntent
 * turn failures into null. Reads first unwrap to the innermost source with getNoWrapperSource.
 * They then either branch on UriSource or FileSource, or open getFileDescriptor("r") and read it
 * with BitmapFactory. Size and format use bounds-only decoding, so no pixel buffer is allocated.
 */
package com.ralbenex.commont.source

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcelable
import android.util.Size
import androidx.annotation.Keep
import androidx.core.content.IntentCompat
import kotlinx.parcelize.Parcelize
import unnamed.LogUtils2
import unnamed.MediaSourceConverter
import unnamed.ImageUtils
import unnamed.UriUtils
import java.io.File
import java.util.concurrent.CancellationException

@Keep
@Parcelize
class ImageSource(
    val base: MediaSource,
) : MediaSourceWrapper() {
    override fun getBaseSource(): MediaSource {
        return base
    }

    // Image sources always report media type 1. wrap passes the same value to create.
    override val mediaType: Int
        get() = 1

    companion object {
        fun wrap(obj: Any?): ImageSource {
            return MediaSourceConverter.toImageSource(MediaSource.create(1, obj))
        }

        /**
         * A null input or a failed wrap gives null, but CancellationException is rethrown so
         * coroutine cancellation still propagates.
         */
        fun wrapSafely(obj: Any?): ImageSource? {
            return obj?.let {
                try {
                    wrap(it)
                } catch (e: Exception) {
                    if (e is CancellationException) {
                        throw e
                    }

                    null
                }
            }
        }

        fun fromIntent(intent: Intent?, name: String): ImageSource? {
            if (intent == null) return null
            // The extra is read as any Parcelable, so the type check happens inside wrap, and a
            // missing extra yields null.
            return wrapSafely(IntentCompat.getParcelableExtra(intent, name, Parcelable::class.java))
        }
    }

    /**
     * Only the two concrete kinds resolve: a FileSource is converted from its path, and any other
     * innermost source gives null.
     */
    val uri
        get() = getNoWrapperSource().let {
            when (it) {
                is UriSource -> it.uri

                is FileSource -> UriUtils.fileToUri(File(it.path))
                else -> null
            }
        }

    val size: Size?
        get() {
            return try {
                getFileDescriptor("r")?.use {
                    val orientation = ImageUtils.readExifOrientation(it.fileDescriptor)
                    val option = BitmapFactory.Options()
                    option.inJustDecodeBounds = true
                    // With inJustDecodeBounds set, this fills outWidth and outHeight without
                    // returning a bitmap, and leaves them non-positive on failure; it opens its
                    // own second descriptor.
                    decode(option)

                    if (option.outWidth > 0 && option.outHeight > 0) {
                        // EXIF方向5~8需交换宽高
                        if (orientation < 5)

                            Size(
                                option.outWidth,
                                option.outHeight
                            ) else Size(
                            option.outHeight,
                            option.outWidth
                        )
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                LogUtils2.e3("test_", e)
                null
            }
        }

    /**
     * maxSize goes straight to ImageUtils; exceptions and sources that are neither UriSource nor
     * FileSource give null.
     */
    fun decode(maxSize: Int): Bitmap? {
        try {
            with(getNoWrapperSource()) {
                if (this is UriSource) {
                    return ImageUtils.decodeUriFull(uri, maxSize)
                } else if (this is FileSource) {
                    return ImageUtils.decodePathFull(path, maxSize)
                }
                return null
            }
        } catch (e: Exception) {
            return null
        }

    }

    val imageFormat: String?
        get() {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            getFileDescriptor("r")?.use {
                BitmapFactory.decodeFileDescriptor(
                    it.fileDescriptor, null, options
                )
            }
            // This is null when no descriptor opens or the format is not recognised, and
            // exceptions from opening are not caught here.
            return options.outMimeType
        }

    /**
     * BitmapFactory writes its results into the caller's options; null covers a missing
     * descriptor, a failed decode or any exception.
     */
    fun decode(options: BitmapFactory.Options): Bitmap? {
        try {
            return getFileDescriptor("r")?.use {
                BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, options)
            }
        } catch (e: Exception) {
            return null
        }
    }

}
