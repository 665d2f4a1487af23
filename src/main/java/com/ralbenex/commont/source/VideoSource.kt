/*
 * Wraps a MediaSource as a video source and feeds its URI or file path into MediaPlayer or
 * MediaMetadataRetriever. Only UriSource and FileSource bases are handled, and any other base
 * throws NotImplementedError. withMediaMetadataRetriever creates and releases its own retriever,
 * while the bind methods only configure one the caller owns. The companion builds instances from
 * any value through MediaSource.create and MediaSourceConverter.
 */
package com.ralbenex.commont.source

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import java.io.IOException
import java.util.concurrent.CancellationException
import unnamed.MediaSourceConverter

@Keep
@Parcelize
data class VideoSource(val base: MediaSource) : MediaSourceWrapper() {

    override fun getBaseSource(): MediaSource = base
    /**
     * Fixed at 2, the same value create passes to MediaSource.create.
     */
    override val mediaType: Int get() = 2

    @Deprecated(
        "use withMediaMetadataRetriever",
        ReplaceWith("withMediaMetadataRetriever")
    )
    fun bindMediaMetadataRetriever(context: Context, retriever: MediaMetadataRetriever) {
        when (val base = base) {
            is UriSource -> {
                retriever.setDataSource(context, base.uri)
            }

            is FileSource -> {
                retriever.setDataSource(base.path)
            }

            else -> {
                throw NotImplementedError()
            }
        }
    }

    @Throws(IOException::class)
    fun bindMediaPlayer(context: Context, player: MediaPlayer) {
        when (val base = base) {
            is UriSource -> {
                player.setDataSource(context, base.uri)
            }

            is FileSource -> {
                player.setDataSource(base.path)
            }

            else -> {
                throw NotImplementedError()
            }
        }
    }

    /**
     * If setDataSource fails, the retriever is released and the original throwable is rethrown.
     * Failures of release are swallowed so they never replace that error. Otherwise the retriever
     * is released after action returns or throws, so action must not keep it.
     */
    inline fun <T> withMediaMetadataRetriever(
        context: Context,
        action: MediaMetadataRetriever.() -> T
    ): T {
        val retriever = MediaMetadataRetriever()
        try {
            when (val base = base) {
                is UriSource -> {
                    retriever.setDataSource(context, base.uri)
                }

                is FileSource -> {
                    retriever.setDataSource(base.path)
                }

                else -> {
                    throw NotImplementedError()
                }
            }
        } catch (e: Throwable) {
            try {
                retriever.release()
            } catch (ignore: Exception) {
                // ignore
            }
            throw e
        }
        return try {
            action(retriever)
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    companion object {
        fun create(any: Any?): VideoSource {
            return MediaSourceConverter.toVideoSource(
                MediaSource.create(
                    2,
                    any
                )
            )
        }

        /**
         * Returns null for any Exception from create but rethrows CancellationException, so
         * coroutine cancellation is not swallowed. Errors still propagate.
         */
        fun createOrNull(any: Any?): VideoSource? {
            return try {
                create(any)
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                } else {
                    null
                }
            }
        }

        fun createOrNullChecked(any: Any): VideoSource? {
            return createOrNull(any)
        }
    }
}
